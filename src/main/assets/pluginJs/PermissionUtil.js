// window.PermissionUtil: calls the native plugin "PermissionUtil" through the runtime bridge.
(function () {
    var bridge = window.__dcloudBridge;
    var plugin = 'PermissionUtil';
    window.PermissionUtil = {
        // returns 'authorized', 'undetermined', 'notdeny' or 'unsupported'
        permissionState: function (permission) {
            return bridge.exec(plugin, 'permissionState', [permission]);
        },
        // success({ok: true}) once all are granted; fail({code: 0|1, message}) when denied
        requestPermissions: function (permissions, success, fail) {
            var callbackId = bridge.callbackId(success, fail);
            bridge.exec(plugin, 'requestPermissions', [callbackId, permissions]);
        },
        // opens the app's settings page; success runs on return
        requestSetting: function (success, fail) {
            var callbackId = bridge.callbackId(success, fail);
            bridge.exec(plugin, 'requestSetting', [callbackId]);
        }
    };
})();
