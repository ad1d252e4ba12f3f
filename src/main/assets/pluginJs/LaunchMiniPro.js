// window.LaunchMiniPro: calls the native plugin "LaunchMiniPro" through the runtime bridge.
(function () {
    var bridge = window.__dcloudBridge;
    var plugin = 'LaunchMiniPro';
    window.LaunchMiniPro = {
        launchMiniPro: function (appId, path) {
            bridge.exec(plugin, 'launchMiniPro', [appId, path]);
        }
    };
})();
