package com.ixsario.xcobject;

/** The payment server's answer to step 1: status 200 gives the partner's pay ways and the outer order number. */
public class PaymentResponse {
	public int status;
	public String message;
	public Data data = new Data();

	public static class Data {
		/** Comma-separated pay types, e.g. "3,24,25". */
		public String payType;
		public String outOrderNumber;
	}
}
