/*
 * Runnable that downloads a URL for TextLoader.loadText and passes the text, or null on failure,
 * to the callback.
 */
package com.player.control;

class UrlLoadTask implements Runnable {

	private final String url;
	private final TextLoader.LoadCallback callback;

	UrlLoadTask(String url, TextLoader.LoadCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		String value = TextLoader.downloadText(url);
		callback.onLoaded(value);
	}
}
