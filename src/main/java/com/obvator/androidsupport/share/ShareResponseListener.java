/*
 * Callback contract for reporting whether a share finished successfully.
 */
package com.obvator.androidsupport.share;

public interface ShareResponseListener{
	//第一个参数表示是否成功,第二个是失败原因
	void shareResponse(boolean isSuccess,Exception errorReason);}
