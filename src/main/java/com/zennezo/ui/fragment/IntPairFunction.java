package com.zennezo.ui.fragment;

/**
 * Function from two ints to one int. It also carries shared instances.
 */
public interface IntPairFunction {

    function.IntPairFunctions COMMON_UTILS = new function.IntPairFunctions(14);
    app.ad.webbridge.HurlStack HURL_STACK = new app.ad.webbridge.HurlStack(14);

    int apply(int i,int i2);
}
