/*
 * Two HTTP request methods, GET and POST, as enum values.
 */
package com.kd.SmartTokEng.common;

public enum RequestMethod
{
    GET, POST
}
