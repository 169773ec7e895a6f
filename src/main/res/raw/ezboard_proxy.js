// EZBoard bridge, evaluated in the board page by the web viewer.
// The app calls EZBoardJSObject.handleAppRoleChanged(role) when its role changes (it fires an
// "ezboardrolechange" event on window with the role as detail); the page calls
// EZBoardJSObject.endBoard(reason) when the board ends, which tells the app (EZBoardProxy.endEZBoard).
if (!window.EZBoardJSObject) {
    window.EZBoardJSObject = {
        role: null,
        handleAppRoleChanged: function (role) {
            window.EZBoardJSObject.role = role;
            window.dispatchEvent(new CustomEvent('ezboardrolechange', { detail: role }));
        },
        endBoard: function (reason) {
            if (window.EZBoardProxy) {
                window.EZBoardProxy.endEZBoard(String(reason || ''));
            }
        }
    };
}
