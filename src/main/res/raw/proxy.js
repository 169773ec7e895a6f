/* Fetches through the app's local relay (AM_INTERNAL_SERVER_URL): /get, /post, /head. */
(function () {
    function relay(method, path, url, body, options, done) {
        options = options || {};
        var address = AM_INTERNAL_SERVER_URL.replace(/\/$/, '') + path
            + '?url=' + encodeURIComponent(url)
            + '&am_cached_expired=' + encodeURIComponent(options.expired || 0)
            + '&am_properties=' + encodeURIComponent(JSON.stringify(options.properties || {}))
            + (path === '/head' ? '&am_redirect=false' : '');
        var xhr = new XMLHttpRequest();
        xhr.open(method, address, true);
        if (body !== null && body !== undefined) {
            xhr.setRequestHeader('Content-Type', options.contentType || 'application/x-www-form-urlencoded');
        }
        xhr.onreadystatechange = function () {
            if (xhr.readyState === 4 && done) {
                done(xhr);
            }
        };
        xhr.send(body === undefined ? null : body);
    }

    window.AMProxy = {
        /* callback(text or null) */
        get: function (url, options, callback) {
            relay('GET', '/get', url, null, options, function (xhr) {
                callback(xhr.status === 200 ? xhr.responseText : null);
            });
        },
        post: function (url, body, options, callback) {
            relay('POST', '/post', url, body, options, function (xhr) {
                callback(xhr.status === 200 ? xhr.responseText : null);
            });
        },
        /* callback(redirect location or null) */
        head: function (url, options, callback) {
            relay('GET', '/head', url, null, options, function (xhr) {
                callback(xhr.status === 200 ? xhr.getResponseHeader('Location') : null);
            });
        }
    };
})();
