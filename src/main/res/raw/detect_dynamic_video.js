/* Video detector. AM_JAVASCRIPT_VERSION: 1.0.0; */
(function () {
    function videoSrc(video) {
        var src = video.currentSrc || video.src;
        if (!src) {
            var source = video.querySelector('source[src]');
            src = source ? source.src : null;
        }
        return src && src.indexOf('blob:') !== 0 ? src : null;
    }

    function videoInfo(video) {
        return {page: location.href, src: videoSrc(video), title: document.title, image: video.poster || ''};
    }

    window.AMVideoDetector = {
        /* the page's playable videos as {page, src, title, image} */
        findVideos: function () {
            var found = [];
            var videos = document.getElementsByTagName('video');
            for (var i = 0; i < videos.length; i++) {
                if (videoSrc(videos[i])) {
                    found.push(videoInfo(videos[i]));
                }
            }
            return found;
        }
    };

    if (!window.AMVideoDetectorHooked) {
        window.AMVideoDetectorHooked = true;
        document.addEventListener('play', function (event) {
            var video = event.target;
            if (video && video.tagName === 'VIDEO' && videoSrc(video) && window.WebViewJavascriptBridge) {
                WebViewJavascriptBridge.callHandler('onplay', videoInfo(video));
            }
        }, true);
    }
})();
