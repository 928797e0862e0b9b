/*
 * Parses a "code~message" reply: 200, 512 and 210 map to status 99, 98 and 92, any other integer
 * to 95, so "210~wait" gives status 92, msg "wait".
 */
package com.ixsario.sdk.pay.aliscan;

public class PayCallbackInfo {
	public int status;
	public String msg;
	
	public static PayCallbackInfo fromJson(String result) throws Exception{
		 PayCallbackInfo payDataInfo = new PayCallbackInfo();
		 if(result!=null && result.trim().length()>0 && result.contains("~")){
			 // split drops trailing empty parts, so "200~" gives one element and null is returned,
			 // as for blank input or a non-integer code.
			 String[] info = result.split("~");
			 if(info.length>=2 && info[0]!=null && info[1]!=null){
				 try {
					 int resultCode = Integer.parseInt(info[0]);
					 switch (resultCode) {
					case 200:
						payDataInfo.status = 99;
						break;
					case 512:
						payDataInfo.status = 98;
						break;
					case 210:
						payDataInfo.status = 92;
						break;
					default:
						payDataInfo.status = 95;
						break;
					}
					 payDataInfo.msg = info[1];
				} catch (Exception e) {
					e.printStackTrace();
					payDataInfo = null;
				}
			 }else{
				 payDataInfo = null;
			 }
		 }else{
			 payDataInfo = null;
		 }
		 return payDataInfo;
	}
}
