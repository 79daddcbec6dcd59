package com.amazon.geo.mapsv2.support;

public final class R
{
    public static final class attr
    {
        public static final int amzn_cameraBearing;
        public static final int amzn_cameraTargetLat;
        public static final int amzn_cameraTargetLng;
        public static final int amzn_cameraTilt;
        public static final int amzn_cameraZoom;
        public static final int amzn_liteMode;
        public static final int amzn_mapType;
        public static final int amzn_uiCompass;
        public static final int amzn_uiMapToolbar;
        public static final int amzn_uiRotateGestures;
        public static final int amzn_uiScrollGestures;
        public static final int amzn_uiTiltGestures;
        public static final int amzn_uiZoomControls;
        public static final int amzn_uiZoomGestures;
        public static final int amzn_useViewLifecycle;
        public static final int amzn_zOrderOnTop;
        
        static {
            amzn_mapType = 2130772007;
            amzn_cameraBearing = 2130772008;
            amzn_cameraTargetLat = 2130772009;
            amzn_cameraTargetLng = 2130772010;
            amzn_cameraTilt = 2130772011;
            amzn_cameraZoom = 2130772012;
            amzn_liteMode = 2130772013;
            amzn_uiCompass = 2130772014;
            amzn_uiRotateGestures = 2130772015;
            amzn_uiScrollGestures = 2130772016;
            amzn_uiTiltGestures = 2130772017;
            amzn_uiZoomControls = 2130772018;
            amzn_uiZoomGestures = 2130772019;
            amzn_useViewLifecycle = 2130772020;
            amzn_zOrderOnTop = 2130772021;
            amzn_uiMapToolbar = 2130772022;
        }
    }
    
    public static final class bool
    {
        public static final int amazon_maps_class_replacer;
        
        static {
            amazon_maps_class_replacer = 2131165191;
        }
    }
    
    public static final class id
    {
        public static final int amzn_hybrid;
        public static final int amzn_none;
        public static final int amzn_normal;
        public static final int amzn_satellite;
        public static final int amzn_terrain;
        
        static {
            amzn_none = 2131361812;
            amzn_normal = 2131361813;
            amzn_satellite = 2131361814;
            amzn_terrain = 2131361815;
            amzn_hybrid = 2131361811;
        }
    }
    
    public static final class integer
    {
        public static final int amazon_maps_client_lib_version;
        public static final int amazon_maps_services_version;
        
        static {
            amazon_maps_client_lib_version = 2131427331;
            amazon_maps_services_version = 2131427332;
        }
    }
    
    public static final class string
    {
        public static final int amazon_maps_api_build;
        public static final int amazon_maps_service_missing_manual_message;
        public static final int amazon_maps_service_missing_message;
        public static final int amazon_maps_service_missing_title;
        public static final int amazon_maps_service_update_manual_message;
        public static final int amazon_maps_service_update_message;
        public static final int amazon_maps_service_update_title;
        public static final int amazon_maps_unhandled_title;
        public static final int amazon_maps_update;
        
        static {
            amazon_maps_service_missing_title = 2131492891;
            amazon_maps_service_missing_message = 2131492890;
            amazon_maps_service_missing_manual_message = 2131492889;
            amazon_maps_service_update_title = 2131492894;
            amazon_maps_service_update_message = 2131492893;
            amazon_maps_service_update_manual_message = 2131492892;
            amazon_maps_update = 2131492896;
            amazon_maps_unhandled_title = 2131492895;
            amazon_maps_api_build = 2131492888;
        }
    }
    
    public static final class styleable
    {
        public static final int AmznMapAttrs_amzn_cameraBearing = 1;
        public static final int AmznMapAttrs_amzn_cameraTargetLat = 2;
        public static final int AmznMapAttrs_amzn_cameraTargetLng = 3;
        public static final int AmznMapAttrs_amzn_cameraTilt = 4;
        public static final int AmznMapAttrs_amzn_cameraZoom = 5;
        public static final int AmznMapAttrs_amzn_liteMode = 6;
        public static final int AmznMapAttrs_amzn_mapType = 0;
        public static final int AmznMapAttrs_amzn_uiCompass = 7;
        public static final int AmznMapAttrs_amzn_uiMapToolbar = 15;
        public static final int AmznMapAttrs_amzn_uiRotateGestures = 8;
        public static final int AmznMapAttrs_amzn_uiScrollGestures = 9;
        public static final int AmznMapAttrs_amzn_uiTiltGestures = 10;
        public static final int AmznMapAttrs_amzn_uiZoomControls = 11;
        public static final int AmznMapAttrs_amzn_uiZoomGestures = 12;
        public static final int AmznMapAttrs_amzn_useViewLifecycle = 13;
        public static final int AmznMapAttrs_amzn_zOrderOnTop = 14;
        public static final int[] AmznMapAttrs;
        
        static {
            AmznMapAttrs = new int[] { 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022 };
        }
    }
}
