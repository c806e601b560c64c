/*
 * Runs on whatever thread calls run. It sets responseCode from the status and receiveData from the
 * body, then ends by calling one of the job's networkInterface callbacks. The connection is
 * disconnected in the finally block on every path.
 */
package com.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * 執行一個網絡請求任務: GET, or POST of job.postParams as a URL-encoded form.
 * On failure job.failType holds the HTTP status of an error answer (400 or more), or 0 when no
 * answer came (bad address, refused connection, I/O error).
 */
public class NetworkWorker implements Runnable {

	private NetworkJob job;

	public NetworkWorker(NetworkJob job) {
		this.job = job;
	}

	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(job.url).openConnection();
			// Any other requestMethod value is sent as GET, which is the connection's default, and
			// postParams is then ignored.
			if (job.requestMethod == NetworkJob.REQUEST_POST) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair param : job.postParams) {
					// The separator goes only between pairs, so name=a and score=3&4 become
					// name=a&score=3%264; an empty list sends an empty body.
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			job.responseCode = connection.getResponseCode();
			// Any status under 400 counts as success, and its body is read.
			if (job.responseCode >= 400) {
				job.failType = job.responseCode;
				job.networkInterface.didFailNetworkJob(job);
				return;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			in.close();
			job.receiveData = data.toByteArray();
		} catch (Exception e) {
			job.failType = 0;
			job.networkInterface.didFailNetworkJob(job);
			return;
		} finally {
			// On success the connection closes before didCompleteNetworkJob runs, because that
			// call sits after the try; the failure callbacks run before it closes.
			if (connection != null) {
				connection.disconnect();
			}
		}
		job.networkInterface.didCompleteNetworkJob(job);
	}
}
