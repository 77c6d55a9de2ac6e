package com.example.earlylanguage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.example.earlylanguage.sharepreferences.SharePreUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley requests whose replies go to {@link #handler} on the main thread, as a Message whose
 * what tells the request and whose obj holds the reply; every failure comes as 3001 with the
 * server's error body (or the error's text when there is none).
 */
public class VolleyHttpclient {
	public Handler handler;
	private Context context;
	private RequestQueue queue;

	public VolleyHttpclient(Context context) {
		this.context = context;
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
	}

	// handler is read only now, so it may be set after the request was sent
	private void send(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	private <T> Response.Listener<T> listener(final int what) {
		return new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				send(what, response);
			}
		};
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error.networkResponse != null && error.networkResponse.data != null) {
				send(3001, new String(error.networkResponse.data, StandardCharsets.UTF_8));
			} else {
				send(3001, error.toString());
			}
		}
	};

	/**
	 * A String request read as UTF-8, with the given headers and form fields.
	 */
	private void stringRequest(int method, String url, int what, final Map<String, String> headers,
			final Map<String, String> params) {
		queue.add(new StringRequest(method, url, listener(what), errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return Response.success(new String(response.data, StandardCharsets.UTF_8),
						HttpHeaderParser.parseCacheHeaders(response));
			}
		});
	}

	// 带令牌的请求头 (登录后取得的第二个token)
	private Map<String, String> authHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", SharePreUtils.readToken2(context));
		return headers;
	}

	public void getStringVolley(String url) {
		stringRequest(Request.Method.GET, url, 1000, Collections.<String, String>emptyMap(), null);
	}

	// 第一页消息
	public void getStringVolleyHead(String url) {
		stringRequest(Request.Method.GET, url, 4001, authHeaders(), null);
	}

	// 加载更多消息
	public void getStringPgMessage(String url) {
		stringRequest(Request.Method.GET, url, 23333, authHeaders(), null);
	}

	// 表单提交
	public void postStringVolley(String url, Map<String, String> map) {
		stringRequest(Request.Method.POST, url, 9001, Collections.<String, String>emptyMap(), map);
	}

	private void jsonArray(String url, int what) {
		queue.add(new JsonArrayRequest(url, listener(what), errorListener));
	}

	public void jsonArrayVolley(String url) {
		jsonArray(url, 6000);
	}

	public void jsonContrastArrayVolley(String url) {
		jsonArray(url, 7000);
	}

	public void jsonGuideArrayVolley(String url) {
		jsonArray(url, 8000);
	}

	private void image(String url, int what) {
		queue.add(new ImageRequest(url, listener(what), 0, 0,
				ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener));
	}

	public void getImageRequestVolley(String url) {
		image(url, 5000);
	}

	public void getImageRequestVolley2(String url) {
		image(url, 500);
	}

	public void getImageRequestVolley3(String url) {
		image(url, 600);
	}

	public void getImageRequestVolley4(String url) {
		image(url, 700);
	}

	public void getImageRequestVolley5(String url) {
		image(url, 800);
	}

	public void getImageRequestVolley6(String url) {
		image(url, 900);
	}

	public void getImageRequestVolley7(String url) {
		image(url, 10001);
	}

	public void getImageRequestVolley8(String url) {
		image(url, 10002);
	}
}
