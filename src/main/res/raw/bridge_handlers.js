/* Page handlers that Java calls through WebViewJavascriptBridge. */
(function () {
    if (!window.WebViewJavascriptBridge) {
        return;
    }

    /* the videos of a page fetched through the relay, as {page, src, title, image} */
    function fetchedVideos(html, data) {
        var doc = new DOMParser().parseFromString(html, 'text/html');
        var found = [];
        var videos = doc.getElementsByTagName('video');
        for (var i = 0; i < videos.length; i++) {
            var source = videos[i].querySelector('source[src]');
            var src = videos[i].getAttribute('src') || (source ? source.getAttribute('src') : null);
            var poster = videos[i].getAttribute('poster');
            if (src) {
                found.push({page: data.page, src: new URL(src, data.page).href, title: data.title || doc.title,
                    image: poster ? new URL(poster, data.page).href : data.image || ''});
            }
        }
        return found;
    }

    function answer(videos, data, responseCallback) {
        if (videos.length === 0) {
            responseCallback({error: {errorCode: '-1', description: 'No video found on ' + (data && data.page || location.href)}});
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
    }

    /* getMedia(data {page, src?, title, image}) -> {playlist, start_index} or {error}; another page is fetched through the relay */
    WebViewJavascriptBridge.registerHandler('getMedia', function (data, responseCallback) {
        if (data && data.page && data.page !== location.href && window.AMProxy) {
            AMProxy.get(data.page, {}, function (html) {
                answer(html ? fetchedVideos(html, data) : [], data, responseCallback);
            });
        } else {
            answer(window.AMVideoDetector ? AMVideoDetector.findVideos() : [], data, responseCallback);
        }
    });
})();
