package com.qualalia.view;

import com.zennezo.abtest.ABTestProvider;
import com.zennezo.abtest.AbTestFlags;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.MainActivity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.qualalia.view";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rel";
  public static final int VERSION_CODE = 273;
  public static final String VERSION_NAME = "7.32";
  public static final boolean ALLOW_DEBUG_OPTIONS = false;
  public static final Class<? extends AbTestFlags> AB_TEST_PROVIDER_CLASS = FirebaseABProvider.class;
  public static final Class MAIN_ACTIVITY_CLASS = MainActivity.class;
}
