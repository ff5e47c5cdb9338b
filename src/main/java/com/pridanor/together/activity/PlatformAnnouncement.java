package com.pridanor.together.activity;

/**
 * The same web-page screen as WebBrowserAty, started with "platformName" and "url".
 */
public class PlatformAnnouncement extends WebBrowserAty {
}
