/*
 * Translates the service flags a device advertises into app features. Each ServiceType constant
 * pairs a 32-bit service code with a key name, icon and label resource ids, a default-enabled flag
 * and an optional handler class. readBitmask turns the device's hex service parameter into an int,
 * and supportsAirControl tests one bit of that int. findService maps an exact code back to a
 * constant by scanning the static SERVICES array, and getServices hands out that same array.
 */
package com.teltetix.iezvu.service;

import android.util.Log;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.iezvu.devicehandler.AdvancedService;
import com.teltetix.iezvu.devicehandler.AirControlService;
import com.teltetix.iezvu.devicehandler.AirDiskDeviceHandler;
import com.teltetix.iezvu.devicehandler.AirMicService;
import com.teltetix.iezvu.devicehandler.AirSetupService;
import com.teltetix.iezvu.devicehandler.AirViewService;
import com.teltetix.iezvu.devicehandler.AppsService;
import com.teltetix.iezvu.devicehandler.CameraService;
import com.teltetix.iezvu.devicehandler.CloudStorageService;
import com.teltetix.iezvu.devicehandler.CloudVideoService;
import com.teltetix.iezvu.devicehandler.CommentService;
import com.teltetix.iezvu.devicehandler.DocumentService;
import com.teltetix.iezvu.devicehandler.EzBoardService;
import com.teltetix.iezvu.devicehandler.EzChannelService;
import com.teltetix.iezvu.devicehandler.HelpService;
import com.teltetix.iezvu.devicehandler.EzMirrorService;
import com.teltetix.iezvu.devicehandler.MultiRoomService;
import com.teltetix.iezvu.devicehandler.MusicService;
import com.teltetix.iezvu.devicehandler.PhotoService;
import com.teltetix.iezvu.devicehandler.PreferenceService;
import com.teltetix.iezvu.devicehandler.RadioService;
import com.teltetix.iezvu.devicehandler.SettingService;
import com.teltetix.iezvu.devicehandler.ShoppingService;
import com.teltetix.iezvu.devicehandler.SocialService;
import com.teltetix.iezvu.devicehandler.SplitScreenService;
import com.teltetix.iezvu.devicehandler.TvService;
import com.teltetix.iezvu.devicehandler.UpdateService;
import com.teltetix.iezvu.devicehandler.VideoDeviceHandler;
import com.teltetix.iezvu.devicehandler.WebService;
import com.teltetix.iezvu.devicehandler.WifiApDeviceHandler;
import com.optoma.hdcastpro.R;

import java.util.Locale;

public class ServiceBitmask {

    /**
     * Most codes are a single bit, but several combine bits, so they overlap single-bit services:
     * SERVICE_ADVANCED is 3 (the PHOTO and CAMERA bits), SERVICE_AUDIO_IN is 0x30 (DLNA and
     * EZMIRROR) and SERVICE_EZBOARD is 0x60 (EZMIRROR and DOCUMENT). A bit test on a combined code
     * is therefore true whenever all its component bits are set.
     */
    public static enum ServiceType {
        SERVICE_DLNA(1<<4, "dlna", R.drawable.dlna_selector,R.string.dlna_icon_text, true),
        SERVICE_EZMIRROR(1<<5, "ezmirror", R.drawable.ezmirror_selector, R.string.ezmirror_icon_text, true, EzMirrorService.class),
        /**
         * 5<<4 is 0x50, which sets bits 4 and 6: the DLNA and DOCUMENT bits together.
         */
        SERVICE_USBMIRROR(5<<4, "usb_mirror", R.drawable.usb_mirror_selector, R.string.usb_display_text, true),
        SERVICE_SETTING(1<<8, "setting",R.drawable.settings_selector,R.string.setting_icon_text, true, SettingService.class),
        SERVICE_SCREENCAST(1<<15, "ezcast", R.drawable.ezscreencast_off_selector,R.string.screencast_off_text),
        SERVICE_PHOTO(1, "photo", R.drawable.photo_selector,R.string.photo_icon_text, PhotoService.class),
        SERVICE_CAMERA(1<<1, "camera", R.drawable.camera_selector,R.string.camera_icon_text, CameraService.class),
        SERVICE_MUSIC(1<<2, "music", R.drawable.music_selector,R.string.music_icon_text, MusicService.class),
        SERVICE_VIDEO(1<<3, "video", R.drawable.video_selector,R.string.video_icon_text, VideoDeviceHandler.class),
        SERVICE_DOCUMENT(1<<6, "document", R.drawable.document_selector,R.string.document_icon_text, DocumentService.class),
        SERVICE_WEB(1<<7, "web", R.drawable.web_selector,R.string.web_icon_text, WebService.class),
        SERVICE_EZAIR(1<<9,"ezair", R.drawable.ezair_selector,R.string.ezair_icon_text),
        SERVICE_CLOUD_VIDEO(1<<10,"cloud_video", R.drawable.cloudvideo_selector,R.string.cloud_video_icon_text, CloudVideoService.class),
        SERVICE_MAP(1<<11,"map", R.drawable.map_selector,R.string.map_icon_text),
        SERVICE_CLOUD_STORAGE(1<<12,"cloud_storage", R.drawable.cloudstorage_selector,R.string.cloud_storage_icon_text,CloudStorageService.class),
        SERVICE_TV(1<<13,"tv", R.drawable.live_selector,R.string.tv_icon_text, TvService.class),
        SERVICE_SPLIT_SCREEN(1<<14,"split_screen",R.drawable.splitscreen_selector, R.string.split_screen_icon_text, SplitScreenService.class),
        SERVICE_COMMENT(1<<16,"comment",R.drawable.comment_selector, R.string.comment_icon_text, CommentService.class),
        SERVICE_UPDATE(1<<17, "update",R.drawable.update_selector,R.string.update_icon_text,UpdateService.class),
        SERVICE_SOCIAL(1<<20, "social",R.drawable.social_selector,R.string.social_icon_text,SocialService.class),
        SERVICE_PREFERENCE(1<<22, "preference",R.drawable.preference,R.string.preference_icon_text, true, PreferenceService.class),
        SERVICE_AIR_CONTROL(1<<23, "aircontrol",R.drawable.air_control_selector,R.string.air_control_text, AirControlService.class),
        SERVICE_AIR_DISK(1<<24, "airdisk",R.drawable.air_disk_selector,R.string.air_disk_text, AirDiskDeviceHandler.class),
        SERVICE_AIR_SETUP(1<<26, "airsetup",R.drawable.air_setup_selector,R.string.air_setup_text, true, AirSetupService.class),
        SERVICE_RADIO(1<<27, "radio",R.drawable.radio_selector,R.string.radio_text, RadioService.class),
        SERVICE_AIR_VIEW(1<<28, "airview",R.drawable.air_view_selector,R.string.air_view_text, AirViewService.class),
        SERVICE_HELP(1<<30, "help",R.drawable.help_btn_selector,R.string.help_icon_text, HelpService.class),
        /**
         * 1<<31 is Integer.MIN_VALUE, so this code is negative as an int.
         */
        SERVICE_WIFIAP(1<<31, "3g4g",R.drawable.wifiap_selector,R.string.wifiap_icon_text, WifiApDeviceHandler.class),
        SERVICE_EZCHANNEL(1<<19, "ezchannel",R.drawable.ezchannel_selector,R.string.ezchannel_icon_text, EzChannelService.class),
        SERVICE_AIRMIC(1<<29, "airmic",R.drawable.mic_selector,R.string.airmic_icon_text, AirMicService.class),
        SERVICE_APPS(1<<29|1<<28, "apps",R.drawable.apps_selector,R.string.apps_icon_text, AppsService.class),
        SERVICE_SHOPPING(1<<30|1<<28, "shopping",R.drawable.shopping_selector,R.string.shopping_icon_text, ShoppingService.class),
        /**
         * 3<<29 sets bits 29 and 30, the same bits as AIRMIC and HELP combined.
         */
        SERVICE_MULTIROOM(3<<29, "multiroom",R.drawable.shopping_selector,R.string.shopping_icon_text, MultiRoomService.class),
        SERVICE_ADVANCED(1 << 1 | 1 << 0, "advanced", R.drawable.advanced_selector, R.string.advanced_text, true, AdvancedService.class),
        SERVICE_BOOKMARK(1 << 2 | 1 << 1 | 1 << 0, "bookmark", 0 , 0),
        SERVICE_AUDIO_IN(1 << 5 | 1 << 4, "audio-in", 0 , 0),
        SERVICE_EZBOARD(1 << 6 | 1 << 5, "ezboard", R.drawable.ezboard_selector, R.string.ezboard_icon_text, EzBoardService.class),
        SERVICE_NEWS(1<<18, "news", 0, 0),
        /**
         * This code equals SERVICE_EZCHANNEL's 1<<19. Only EZCHANNEL is in SERVICES, so
         * findService(1<<19) returns EZCHANNEL.
         */
        SERVICE_MESSAGES(1<<19, "messages", 0, 0),
        /**
         * Code 0 matches no bit, and this constant is not in SERVICES, so findService never
         * returns it.
         */
        SERVICE_SERIAL_CONTROL(0, "serial_control", 0, 0),
        ;

        int bitmask;
        String name;
        int iconResId;
        int textResId;
        boolean defaultEnabled;
        Class<?> handlerClass;
        /**
         * Entries built with this constructor have a null handlerClass and are not enabled by
         * default. Some of them also pass 0 for both resource ids.
         */
        ServiceType(int bitmask, String name, int iconResId, int textResId) {
            this(bitmask, name, iconResId, textResId, false);
        }

        ServiceType(int bitmask, String name, int iconResId, int textResId, boolean defaultEnabled) {
            this.bitmask = bitmask;
            this.name = name;
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.defaultEnabled = defaultEnabled;
        }

        /**
         * Delegates with defaultEnabled false, so only constants that pass true explicitly report
         * isDefaultEnabled.
         */
        ServiceType(int bitmask, String name, int iconResId, int textResId, Class<?> handlerClass) {
            this(bitmask, name, iconResId, textResId, false, handlerClass);
        }

        ServiceType(int bitmask, String name, int iconResId, int textResId, boolean defaultEnabled, Class<?> handlerClass) {
            this.bitmask = bitmask;
            this.name = name;
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.defaultEnabled = defaultEnabled;
            this.handlerClass = handlerClass;
        }

        public int getBitmask() {
            return bitmask;
        }
        public String getName() {
            return name;
        }
        public int getIconResId() {
            return iconResId;
        }
        public int getTextResId() {
            return textResId;
        }
        public boolean isDefaultEnabled() {
            return defaultEnabled;
        }

        public Class getHandlerClass() {
            return handlerClass;
        }
    }
    /**
     * Lookup table for findService and getServices. SERVICE_UPDATE, SERVICE_NEWS, SERVICE_MESSAGES
     * and SERVICE_SERIAL_CONTROL are left out, so neither method ever yields them. When codes are
     * equal, the entry listed first wins.
     */
    private static final ServiceType[] SERVICES = {
            ServiceType.SERVICE_DLNA,
            ServiceType.SERVICE_EZMIRROR,
            ServiceType.SERVICE_USBMIRROR,
            ServiceType.SERVICE_SETTING,
            ServiceType.SERVICE_SCREENCAST,
            ServiceType.SERVICE_PHOTO,
            ServiceType.SERVICE_CAMERA,
            ServiceType.SERVICE_MUSIC,
            ServiceType.SERVICE_VIDEO,
            ServiceType.SERVICE_DOCUMENT,
            ServiceType.SERVICE_WEB,
            ServiceType.SERVICE_EZAIR,
            ServiceType.SERVICE_CLOUD_VIDEO,
            ServiceType.SERVICE_MAP,
            ServiceType.SERVICE_CLOUD_STORAGE,
            ServiceType.SERVICE_TV,
            ServiceType.SERVICE_SPLIT_SCREEN,
            ServiceType.SERVICE_COMMENT,
            ServiceType.SERVICE_SOCIAL,
            ServiceType.SERVICE_PREFERENCE,
            ServiceType.SERVICE_AIR_CONTROL,
            ServiceType.SERVICE_AIR_DISK,
            ServiceType.SERVICE_AIR_SETUP,
            ServiceType.SERVICE_RADIO,
            ServiceType.SERVICE_AIR_VIEW,
            ServiceType.SERVICE_HELP,
            ServiceType.SERVICE_WIFIAP,
            ServiceType.SERVICE_EZCHANNEL,
            ServiceType.SERVICE_AIRMIC,
            ServiceType.SERVICE_APPS,
            ServiceType.SERVICE_SHOPPING,
            ServiceType.SERVICE_MULTIROOM,
            ServiceType.SERVICE_ADVANCED,
            ServiceType.SERVICE_BOOKMARK,
            ServiceType.SERVICE_AUDIO_IN,
            ServiceType.SERVICE_EZBOARD,
    };

    public static boolean supportsAirControl(DeviceInfo info) {
        // Masks the device value with the AIR_CONTROL bit (1<<24) and compares the result to that
        // bit. If the parameter was missing, readBitmask returns -1, every bit is set, and this
        // returns true.
        return (readBitmask(info) & (ServiceType.SERVICE_AIR_CONTROL.getBitmask())) == ServiceType.SERVICE_AIR_CONTROL.getBitmask();
    }

    public static int readBitmask(DeviceInfo info) {
        String serviceString;
        // Prefers a country-specific key, for example "ezcast.service.android.TW" under a Taiwan
        // locale. It falls back to the plain key only when that key yields null.
        serviceString = info.getParameter("ezcast.service.android." + Locale.getDefault().getCountry());
        if (serviceString == null) {
            serviceString = info.getParameter("ezcast.service.android");
        }
        int bitmask;
        if (serviceString == null) {
            Log.e("ServiceBitmask", "Can not parse service!");
            // -1 sets all 32 bits, so bit tests against this fallback succeed for every service.
            bitmask = -1;
        } else {
            // Parses as a long before casting so that values with bit 31 set still parse. For
            // example, "80000010" becomes 0x80000010, which casts to -2147483632 with bits 31 and
            // 4 set (WIFIAP and DLNA). Longer values keep only their low 32 bits. Non-hex text
            // throws NumberFormatException to the caller.
            bitmask = (int) Long.parseLong(serviceString, 16);
        }
        return bitmask;
    }

    public static ServiceType findService(int bitmask) {
        // Compares whole codes for equality rather than testing bits. Passing a device's full
        // bitmask will therefore match only if it equals one service's code exactly.
        for (int i = 0; i < SERVICES.length; i++) {
            if (SERVICES[i].getBitmask() == bitmask )
                return SERVICES[i];

        }
        // Returns null for any code absent from SERVICES, including readBitmask's -1 fallback.
        return null;
    }

    public static ServiceType[] getServices() {
        // Returns the shared static array itself, so any write by a caller changes what later
        // findService and getServices calls see.
        return SERVICES;
    }
}
