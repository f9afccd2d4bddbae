/*
 * Declares an empty class with no fields or methods.
 */
package com.gardatra.content;

public class SinaWeiboUID {
}
