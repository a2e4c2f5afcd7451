// Stand-in for the Millennial Media SDK's MMRequest: the targeting sent with a request (none here).
package com.millennialmedia.android;

public class MMRequest {
}
