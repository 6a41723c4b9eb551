// Stand-in for the Umeng social SDK: the kind of service UMServiceFactory hands out.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
