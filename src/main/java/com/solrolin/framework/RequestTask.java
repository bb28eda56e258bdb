/*
 * Performs one API call on the HttpClient pool. The constructor fetches the parameter map from the
 * application's component. run then fetches the URL, calls post or get, has the component parse
 * the response into a Result stamped with the given timestamp, and sends that Result to the
 * Handler with the request code as the message's what.
 */
package com.solrolin.framework;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.List;

class RequestTask extends Thread{

	private int requestCode;
	private boolean usePost;
	private Handler handler;
	private LinkedHashMap params;
	private BaseApplicationImpl application;
	private String url;
	private HttpClient manager;
	private long timestamp;

	RequestTask(int requestCode, long time, boolean usePost, List<Object> params, Handler handler, BaseApplicationImpl application) {
		timestamp = time;
		this.requestCode = requestCode;
		this.usePost = usePost;
		this.handler = handler;
		this.application = application;
		// Params are built on the submitting thread before queuing, while the URL is resolved only
		// once run starts.
		this.params = application.getComponent().getParams(requestCode, params);
		this.manager = HttpClient.getInstance();
	}

	RequestTask(int requestCode, boolean usePost, List<Object> params, Handler handler, BaseApplicationImpl application) {
		this(requestCode,0L,usePost,params,handler,application);
	}


	@Override
	public void run() {
		if(url == null){
			url = this.application.getComponent().getUrl(requestCode);
		}
		String object = usePost ? this.manager.post(this.application, this.params, url) : this.manager.get(this.application, this.params, url);
		Result request = this.application.getComponent().createRequest(this.requestCode, object);
		request.setTimestamp(timestamp);
		Message message = new Message();
		message.obj = request;
		message.what = this.requestCode;
		// With no Handler the request still runs, but its Result is dropped.
		if (this.handler != null) {
			try {
				this.handler.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
