/* Page handlers that Java calls through WebViewJavascriptBridge. */
(function () {
    if (!window.WebViewJavascriptBridge) {
        return;
    }
    /* getMedia(data {page, src?, title, image}) -> {playlist, start_index} or {error} */
    WebViewJavascriptBridge.registerHandler('getMedia', function (data, responseCallback) {
        var videos = window.AMVideoDetector ? AMVideoDetector.findVideos() : [];
        if (videos.length === 0) {
            responseCallback({error: {errorCode: '-1', description: 'No video found on ' + location.href}});
            return;
        }
        var playlist = [];
        var startIndex = 0;
        for (var i = 0; i < videos.length; i++) {
            var v = videos[i];
            playlist.push({src: v.src, url: v.src, page: v.page, title: v.title, image: v.image, source_type: 'video'});
            if (data && data.src === v.src) {
                startIndex = i;
            }
        }
        responseCallback({playlist: playlist, start_index: startIndex});
    });
})();
