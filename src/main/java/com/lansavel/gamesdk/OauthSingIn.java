/*
 * Completes a third-party login. onCreate reads oauthId and oauthSource from the launching intent
 * and starts a worker that sends them, with the stored client id and token, to the server. The
 * worker BASE64- and URL-decodes the JSON reply, and when userid is non-empty it stores the
 * returned ticket and finishes with RESULT_OK carrying it. Every other path just finishes, and the
 * handler only logs the status text the worker posts.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OauthSingIn extends Activity{
		private String TAG="http";
		private String oauthId;
		private String oauthSource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		Intent intent=getIntent();
		oauthId=intent.getStringExtra("oauthId");
        oauthSource=intent.getStringExtra("oauthSource");
		
        //后台线程请求
  		Thread thread = new Thread(runnable);
		thread.start();
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {   
             super.handleMessage(msg);
            Bundle b = msg.getData();
            String value1 = b.getString("value");
            Log.i(TAG, "请求结果:"+value1);

       }
	};
    
  	Runnable runnable = new Runnable() {
	    @Override
       public void run() {
  	  if(Utils.isNetworkConnected(getApplicationContext())==true)
	    {
		  String clientID=Utils.takeTicket(getApplicationContext(),"clientId");
	    	String Token=Utils.takeTicket(getApplicationContext(),"Token");
	    	Message msg = new Message();
	    	Bundle data = new Bundle();
	    	Log.i(TAG,"Token present:"+(Token != null));
	    	Log.i(TAG,"clientID:"+clientID);
	         // oauthSource and oauthId are URI-encoded but the stored client id and token are not;
	         // a missing token appears as the text null.
	         String url=Utils.baseURL+"/SDK/oauth.do?clientID="+clientID+"&"+"token="+Token+"&oauthSource="+Uri.encode(oauthSource)+"&oauthId="+Uri.encode(oauthId);
		    HttpGet getRequest = new HttpGet(url);
		    HttpClient getClient = new DefaultHttpClient();
		    try {
		    	 HttpResponse getResponse = getClient.execute(getRequest);
		    	 String strResult = EntityUtils.toString(getResponse.getEntity());
		         strResult=URLDecoder.decode(Utils.decryptBASE64(strResult),"utf-8");
		         Log.i(TAG,"url:"+url.split("\\?")[0]); // the query carries the token
		         
		         try {
		              JSONObject jsonObj=new JSONObject(strResult);

		             // A reply that is not JSON, or lacks userid or ticket, throws JSONException,
		             // which shows the failure message and posts the exception text.
		             if(!"".equals(jsonObj.getString("userid")))
		             {
		            	 System.out.println(oauthSource+"登陆成功！");
		            	//存储登陆信息
		             		Intent intent=new Intent();
		             		intent.putExtra("ticket",jsonObj.getString("ticket"));
		             		Utils.storageTicket(getApplicationContext(), "ticket", jsonObj.getString("ticket"));
		             		OauthSingIn.this.setResult(RESULT_OK,intent);
		             		OauthSingIn.this.finish();
		             }else{
		            	 System.out.println(oauthSource+"游客登陆失败");
		             } 
		             data.putString("value", "成功！");
		         } catch (JSONException ex) {
			        Utils.showMessage(handler, getApplicationContext(), "登录失败！");
		            data.putString("value", ex.getMessage().toString());
		         }
		    } catch (Exception e) {
		    	// Network or decode failures leave the bundle empty, yet it is still posted, so
		    	// the handler logs null.
		    	e.printStackTrace();
		    }
		    msg.setData(data);
		    handler.sendMessage(msg);
		    }else{
		    	// Offline, no request is made and no message is posted to the handler; only the
		    	// no-network text is shown.
		    	Utils.showMessage(handler, OauthSingIn.this.getApplicationContext(),GameResource.getStringResourceByName(OauthSingIn.this.getApplicationContext(),"no_networking"));
		    }
		    // 登陆失败时也关闭，调用者得到 RESULT_CANCELED
		    OauthSingIn.this.finish();
	    }
  };	    
}
