// Part of the stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the plain ads
// that the stand-in answers requests with. The ad service is not part of this project, so a request
// is answered on the device with a plain ad made from it: a blank banner of the asked size, a native
// ad whose texts are plain placeholders and whose images are solid blocks, a full-screen interstitial
// view. Only a test's own call to setNoFill(true) makes every load end in "no fill" instead.
package com.google.android.gms.ads;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Collections;
import java.util.List;

public final class PlainAds {
    /** Width and height, in pixels, of a plain ad's main image. */
    static final int IMAGE_WIDTH = 1200;
    static final int IMAGE_HEIGHT = 628;
    /** Colour of a blank ad: a light grey that the app's text stays readable on. */
    public static final int AD_COLOR = 0xFFE0E0E0;

    private static volatile boolean noFill;
    private static volatile AdRequest lastRequest;

    private PlainAds() {
    }

    /** For tests only: true makes every following load end in "no fill", false restores fill. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    /** The last request that an ad load was asked with, or null before the first. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * Notes the request and tells whether it is answered with an ad (null) or with the error to
     * report.
     */
    public static LoadAdError answer(AdRequest request) {
        lastRequest = request;
        return noFill ? LoadAdError.noFill() : null;
    }

    /** A solid block of the given size in pixels. */
    public static Drawable block(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    /** The placeholder text of a named asset, e.g. "Headline" for a headline. */
    public static String placeholder(String assetName) {
        switch (assetName) {
            case "Headline":
            case "Title":
            case "ProductTitle":
            case "ProductName":
                return "Sample ad";
            case "Body":
            case "Description":
                return "This is a sample advertisement.";
            case "CallToAction":
            case "Calltoaction":
            case "CTA":
                return "Learn more";
            case "Advertiser":
                return "Sample advertiser";
            case "Price":
                return "$0.00";
            default:
                return assetName;
        }
    }

    /** An image asset: a solid block, reachable under an empty URI. */
    public static NativeAd.Image image(int color, int width, int height) {
        final Drawable drawable = block(color, width, height);
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            public Uri getUri() {
                return Uri.EMPTY;
            }
        };
    }

    /** Main image of a native ad, without video. */
    static MediaContent media(final NativeAd.Image image) {
        return new MediaContent() {
            @Override
            public float getAspectRatio() {
                return IMAGE_WIDTH / (float) IMAGE_HEIGHT;
            }

            @Override
            public VideoController getVideoController() {
                return new VideoController();
            }

            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return image.getDrawable();
            }
        };
    }

    /** A unified native ad with placeholder texts, a solid icon and main image. */
    static final class PlainNativeAd extends NativeAd {
        final AdListener listener;
        private final Image icon = image(Color.GRAY, 128, 128);
        private final Image main = image(AD_COLOR, IMAGE_WIDTH, IMAGE_HEIGHT);
        private boolean impressed;
        private boolean destroyed;

        PlainNativeAd(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public String getHeadline() {
            return placeholder("Headline");
        }

        @Override
        public String getBody() {
            return placeholder("Body");
        }

        @Override
        public String getCallToAction() {
            return placeholder("CallToAction");
        }

        @Override
        public String getAdvertiser() {
            return placeholder("Advertiser");
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public Image getIcon() {
            return icon;
        }

        @Override
        public List<Image> getImages() {
            return Collections.singletonList(main);
        }

        @Override
        public MediaContent getMediaContent() {
            return media(main);
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        /** Called when the ad's view shows it: one impression per ad. */
        @Override
        protected void shown() {
            if (!impressed && !destroyed) {
                impressed = true;
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        }

        @Override
        protected void clicked() {
            if (listener != null && !destroyed) {
                listener.onAdClicked();
            }
        }
    }

    /** A custom-format ad: every text asset a placeholder, every image asset a solid block. */
    static final class PlainCustomFormatAd implements NativeCustomFormatAd {
        private final String formatId;
        private final AdListener listener;
        private final OnCustomClickListener clickListener;
        private final NativeAd.Image main = image(AD_COLOR, IMAGE_WIDTH, IMAGE_HEIGHT);
        private final NativeAd.Image logo = image(Color.GRAY, 128, 128);
        private boolean impressed;

        PlainCustomFormatAd(String formatId, AdListener listener, OnCustomClickListener clickListener) {
            this.formatId = formatId;
            this.listener = listener;
            this.clickListener = clickListener;
        }

        @Override
        public String getCustomFormatId() {
            return formatId;
        }

        @Override
        public CharSequence getText(String assetName) {
            return placeholder(assetName);
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            return "Logo".equals(assetName) ? logo : main;
        }

        @Override
        public MediaContent getMediaContent() {
            return media(main);
        }

        @Override
        public VideoController getVideoController() {
            return new VideoController();
        }

        @Override
        public DisplayOpenMeasurement getDisplayOpenMeasurement() {
            return new DisplayOpenMeasurement() {
                @Override
                public void setView(android.view.View view) {
                }

                /** No measurement session runs on the device. */
                @Override
                public boolean start() {
                    return false;
                }
            };
        }

        @Override
        public void recordImpression() {
            if (!impressed) {
                impressed = true;
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        }

        @Override
        public void performClick(String assetName) {
            if (clickListener != null) {
                clickListener.onCustomClick(this, assetName);
            }
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void destroy() {
        }
    }
}
