/*
 * Declares an empty public class in the stats package, without members.
 */
package com.renravio.androidutil.stats;

public class NetworkStats {
}
