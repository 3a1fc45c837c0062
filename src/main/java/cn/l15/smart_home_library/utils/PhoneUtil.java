/*
 * Declares an empty utility class that has no members yet.
 */
package cn.l15.smart_home_library.utils;

public class PhoneUtil {
}
