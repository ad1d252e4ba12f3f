// window.LaunchPrivaRoUtil: calls the native plugin "LaunchPrivaRoUtil" through the runtime bridge.
(function () {
    var bridge = window.__dcloudBridge;
    var plugin = 'LaunchPrivaRoUtil';
    window.LaunchPrivaRoUtil = {
        initPrivaRo: function (profileId, channelCode) {
            bridge.exec(plugin, 'initPrivaRo', [profileId, channelCode]);
        },
        launchPrivaRo: function () {
            bridge.exec(plugin, 'launchPrivaRo', []);
        }
    };
})();
