/*
 * Stand-in for the Umeng share SDK (not served by any registry): the board entry that was picked.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
