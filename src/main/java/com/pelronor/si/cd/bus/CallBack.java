package com.pelronor.si.cd.bus;

/**
 * 业务请求回调
 */
public interface CallBack {
	/**
	 * 响应成功的回调,注意，此时的业务处理结果，以及是否登录成功，都由业务方自己处理。
	 * @param resultJson 业务方得到的json结果
	 */
	public void onSucess(String resultJson);
	
	/**
	 * 错误回调,请求失败或者证书操作失败，使用者不应再理会此包，只需要使用返回的提示信息，用toast等手段提示给用户即可
	 * @param errorJson 错误信息的json
	 */
	public void onError(String errorJson);
}
