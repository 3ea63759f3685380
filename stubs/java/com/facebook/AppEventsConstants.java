/*
 * Stand-in for the Facebook SDK 3.x AppEventsConstants: event and parameter names.
 */
package com.facebook;

/**
 * These values are plain names, whereas the Facebook SDK's constants are prefixed strings such as
 * fb_currency.
 */
public class AppEventsConstants {
	public static final String EVENT_NAME_ACTIVATED_APP = "activated_app";
	public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
	public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
	public static final String EVENT_NAME_INITIATED_CHECKOUT = "initiated_checkout";
	public static final String EVENT_NAME_PURCHASED = "purchased";
	public static final String EVENT_NAME_SPENT_CREDITS = "spent_credits";
	public static final String EVENT_PARAM_LEVEL = "level";
	public static final String EVENT_PARAM_REGISTRATION_METHOD = "registration_method";
	public static final String EVENT_PARAM_SUCCESS = "success";
	public static final String EVENT_PARAM_CONTENT_ID = "content_id";
	public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
	public static final String EVENT_PARAM_CURRENCY = "currency";
	public static final String EVENT_PARAM_NUM_ITEMS = "num_items";
	public static final String EVENT_PARAM_PAYMENT_INFO_AVAILABLE = "payment_info_available";
}
