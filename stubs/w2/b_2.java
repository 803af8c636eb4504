// Stand-in for the Amazon Publisher Services SDK under its renamed name w2.b_2 (not served): the ad
// networks (ad servers) that a bid can be made for.
package w2;

public enum b_2 {
    GOOGLE_AD_MANAGER
}
