package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng sharing service: the kind of service a controller is made for.
 */
public enum RequestType {
	SOCIAL
}
