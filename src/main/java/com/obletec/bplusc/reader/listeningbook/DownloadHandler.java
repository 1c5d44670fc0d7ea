/*
 * Processes the responses to the range requests that StreamDownloadHelper.connectNetwork starts,
 * and drives the download one range at a time. DownloadRequest delivers each response as a
 * message. The handler copies the bytes, Range and downloadSize from the message bundle into the
 * helper. It learns the total size from the first matching response and appends matching chunks
 * through writeDownloadedChunk. It then either requests the next range or finishes. All of this
 * runs while holding the lock on the shared static appContext, and it reads the helper fields that
 * connectNetwork set for the pending request.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.Logger;

final class DownloadHandler extends Handler {

	final StreamDownloadHelper helper;

	DownloadHandler(StreamDownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {
		// An arg2 of -1 marks a failed request: only reportException(1) is called, with no retry
		// and no next range.
		synchronized (StreamDownloadHelper.appContext) {
			if (msg.arg2 == -1) {
				if (null != StreamDownloadHelper.callback) {
					StreamDownloadHelper.callback.reportException(1);
				}
			} else {
				Bundle bundle = msg.getData();
				helper.receivedBytes = bundle.getByteArray("bytes");
				helper.receivedRange = bundle.getString("Range");
				helper.receivedDownloadSize = bundle.getString("downloadSize");
				Logger.info("StreamDownloadHelper", "StreamDownloadHelper mReceiveRange= "
						+ helper.receivedRange);
				// the total size is taken from the first response
				if (helper.lengthUnknown) {
					// downloadSize may be absent, and totalSize then keeps its earlier value.
					if (helper.receivedDownloadSize != null) {
						helper.totalSize = Long
								.parseLong(helper.receivedDownloadSize);
					}
					// A response counts as valid only when its Range echoes requestRange and its
					// byte count equals expectedRangeSize, which is rangeEnd - offset + 1.
					if (helper.requestRange.equals(helper.receivedRange) && helper.receivedBytes != null
							&& helper.expectedRangeSize == helper.receivedBytes.length) {
						Analytics.getInstance();
						Analytics.onEvent(StreamDownloadHelper.appContext, "rate_loadOnlineLisS", "");
						Analytics.getInstance();
						Analytics.recordTime(StreamDownloadHelper.appContext, "time_onlineListen", "tol_onlineListen");
						if (null != StreamDownloadHelper.callback) {
							StreamDownloadHelper.callback.setTotalSize(helper.totalSize);
						}
						if (PlayerManager.getInstance().getPlayer()
								.getCurrentTrack() != null) {
							Logger.info("ListenTrace","sendbroadcastmTotalSize");
							PlayerManager.getInstance().getPlayer()
									.getCurrentTrack().setTotalSize(helper.totalSize);
							Intent updateIntent = new Intent("action_update_playinfo_b+ccom.briremex.client");
							StreamDownloadHelper.appContext.sendBroadcast(updateIntent);
						}
						if (helper.totalSize < helper.rangeEnd) {
							helper.rangeTruncated = true;
						}
					}
				}

				// Once stopDownload has set command to 31, no chunk is written here.
				if (helper.command != 31) {
					if (helper.requestRange.equals(helper.receivedRange) && helper.receivedBytes != null
							&& helper.expectedRangeSize == helper.receivedBytes.length) {
						StreamDownloadHelper.writeDownloadedChunk(helper);
						Logger.info("StreamDownloadHelper",
								"StreamDownloadHelperis rwData");
					} else {
						Logger.info("StreamDownloadHelper",
								"StreamDownloadHelper not equal");
					}
				}

				// writeDownloadedChunk sets receivedBytes to null after a successful write, so
				// this branch runs after a written chunk or an empty response. A mismatched or
				// unwritten chunk keeps receivedBytes set, and no further range is requested from
				// here.
				if (helper.receivedBytes == null) {
					// connectNetwork sets rangeTruncated when it clamps a range to the last byte.
					// For example, with totalSize 100000 the first range 0-40960 writes 40961
					// bytes, so the next request uses the 81920 step: 40961-122881, clamped to
					// 40961-99999. After that chunk the download completes with resumeOffset
					// 100000.
					if (helper.rangeTruncated) {
						helper.rangeTruncated = false;
						if (helper.command == 31) {
							// delete this file immediately
							Logger.warn("StreamDownloadHelper",
									"StreamDownloadHelper.downloadAudioIncrement, stop downloading when download complete");
							helper.currentDownloadedBytes = 0;
							// Returning here skips super.handleMessage and leaves state unchanged.
							return;
						}
						if (null != StreamDownloadHelper.callback) {
							StreamDownloadHelper.callback.onDownloadComplete();
						}
						if (helper.outputFile != null) {
							try {
								helper.outputFile.close();
							} catch (Exception e) {
								e.printStackTrace();
								Logger.debug("StreamDownloadHelper",
										"StreamDownloadHelper.downloadAudioIncrement(), exception occurs when close output file stream");
							}
							helper.outputFile = null;
						}

						helper.rangeTruncated = false;
						// remember how many bytes the finished download wrote
						helper.resumeOffset = helper.currentDownloadedBytes;
						helper.currentDownloadedBytes = 0;
						helper.state = DownloadState.IDLE;
						return;
					}else{
						// With a known totalSize, connectNetwork clears lengthUnknown, so later
						// responses skip the size block above.
						if(!helper.connectNetwork(helper.sourceUrl, helper.nextOffset,helper.totalSize)){
							helper.networkAvailable = false;
						}
					}
				}
			}
			super.handleMessage(msg);
		}

	}
}
