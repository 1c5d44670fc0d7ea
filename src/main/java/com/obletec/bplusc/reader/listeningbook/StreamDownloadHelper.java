package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;

import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Downloads audio through consecutive HTTP Range requests and appends each accepted chunk to one
 * temporary file, reporting to a StreamingMediaPlayer.
 */
public final class StreamDownloadHelper {

	// the temporary audio file in the app's files directory
	File downloadFile = null;

	private static StreamDownloadHelper instance = null;

	static Context appContext = null;

	static StreamingMediaPlayer callback = null;

	DownloadRequest downloadRequest = null;

	/**
	 * Receives the DownloadRequest responses; release() sets it to null.
	 */
	protected Handler handler = new DownloadHandler(this);

	DownloadState state = DownloadState.IDLE;

	// 30 = start downloading, 31 = stop downloading
	int command = 0;

	String requestRange;
	// the expected recived bytes in one partial request
	long expectedRangeSize;

	// the total file size on server, defaultValue = 0
	long totalSize = 0;

	// the bytes written when the last download finished
	public long resumeOffset = 0;

	long currentDownloadedBytes = 0;

	String sourceUrl = null;

	// values for partial downloading
	boolean lengthUnknown = true;
	boolean rangeTruncated = false;
	long rangeEnd;
	long nextOffset = 0;

	String receivedRange;// the received range
	String receivedDownloadSize;// if lengthUnknown then get the totalSize
								// from received headers
	byte[] receivedBytes;// the received data
	RandomAccessFile outputFile;

	// whether the network could be used
	boolean networkAvailable = true;

	/**
	 * the singleton interface for this downloader
	 */
	public static StreamDownloadHelper getInstance(
			StreamingMediaPlayer mediaPlayer) {
		// There is one shared instance, but every call replaces the static callback and appContext
		// with the latest player's, so an earlier player stops getting callbacks.
		if (instance == null) {
			Logger.debug("StreamDownloadHelper",
					"StreamDownloadHelper create download thread");
			instance = new StreamDownloadHelper();
		}
		callback = mediaPlayer;
		appContext = mediaPlayer.getContext();
		return instance;
	}

	/**
	 * returns the downloaded file, or deletes it and returns null when it is
	 * missing
	 */
	public File getDownloadedFile() {
		if (downloadFile != null && downloadFile.exists()) {
			return downloadFile;
		} else {
			Logger.debug("StreamDownloadHelper","delete the file!!!!!!!!!!!!!!!!!!!!!");
			deleteDownloadFile();
			return null;
		}
	}

	/**
	 * append the received bytes to the temporary cache file
	 */
	static void writeDownloadedChunk(StreamDownloadHelper helper) {
		StringBuilder mediaProviderDir = new StringBuilder(appContext
				.getApplicationContext().getFilesDir().getAbsolutePath()).append(
				"com.briremex.client/Books/");
		String temPath = mediaProviderDir.toString();
		// One file is reused across chunks and is created only when absent.
		if (helper.downloadFile == null) {
			helper.downloadFile = new File(temPath,
					"downloadingMedia.dat");
		}
		try {
			helper.outputFile = new RandomAccessFile(helper.downloadFile, "rw");
			
			//write at the tail of the file
			long size = helper.outputFile.length();
			// Seeking to the current length makes every write an append. If opening fails,
			// exception 4 is reported and state is not changed.
			helper.outputFile.seek(size);
			
		} catch (Exception e) {
			Logger.debug("StreamDownloadHelper","StreamDownloadHelper, not found the downloaded file");
			e.printStackTrace();
			if (null != callback) {
				callback.reportException(4);
			}
			return;
		}

		helper.state = DownloadState.DOWNLOADING;

		// Under the stop command (31) the chunk is discarded and the file deleted instead of
		// written.
		if (helper.command == 31) {
			Logger.warn("StreamDownloadHelper",
					"StreamDownloadHelper.downloadAudioIncrement, stop downloading");
			// delete this file immediately
			helper.currentDownloadedBytes = 0;
			try {
				helper.outputFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			helper.deleteDownloadFile();
		} else {
			if (helper.outputFile != null && helper.downloadFile != null) {
				try {
					helper.outputFile.write(helper.receivedBytes, 0,
							helper.receivedBytes.length);
					// The file is closed after every chunk, and the next chunk reopens it.
					helper.outputFile.close();
					Logger.debug("StreamDownloadHelper", "------------after write size:"
							+ helper.downloadFile.length());
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug("StreamDownloadHelper",
							"StreamDownloadHelper.downloadAudioIncrement(), e="
									+ e.toString());
					try {
						helper.outputFile.close();
					} catch (Exception closeException) {
						closeException.printStackTrace();
					}
					return;
				}
				// The count grows before the range check. A mismatch then deletes the file, which
				// resets the count to 0.
				helper.currentDownloadedBytes += helper.receivedBytes.length;
				Logger.info("StreamDownloadHelper", "StreamDownloadHelperrwData currentDownloadedBytes"
						+ helper.currentDownloadedBytes);

				/**
				 * if the received range is not the expected range, the file
				 * content is no longer usable, so delete it.
				 */
				if (helper.requestRange.equals(helper.receivedRange)) {
					Logger.debug("StreamDownloadHelper","-------headerStr.equals(mRange)");
					if (null != callback) {
						callback.notifyDownloadedBytes(helper.currentDownloadedBytes);
					}
				} else {
					Logger.debug("StreamDownloadHelper","Error-------!headerStr.equals(mRange)");
					helper.deleteDownloadFile();
				}
				// Clearing receivedBytes is what tells DownloadHandler to request the next range
				// or finish.
				helper.receivedBytes = null;
			} else {
				Logger.debug("StreamDownloadHelper",
						"StreamDownloadHelper.downloadAudioIncrement(),should not come here!!!!!");
			}
		}
	}

	/**
	 * delete the temporary media file
	 */
	public void deleteDownloadFile() {
		Logger.debug("StreamDownloadHelper","-------------deleteDownloadMediaFile, delete the file");
		// The counter is reset only when a file actually existed.
		if (downloadFile != null && downloadFile.exists()) {
			downloadFile.delete();
			downloadFile = null;
			currentDownloadedBytes = 0;
		}
	}

	/**
	 * start download audio data
	 * 
	 * @param url
	 * @param offset
	 */
	public void startDownload(String url, long offset) {
		Logger.debug("StreamDownloadHelper","StreamDownloadHelper.startDownload, path: " + url
				+ "\n offset: " + offset);
		sourceUrl = url;
		command = 30;
		this.lengthUnknown = true;
		// resumeOffset is cleared so it only reflects a download finished after this start.
		resumeOffset = 0;
		// The offset arrives in player units and becomes bytes via PlayerConstants.bytesPerUnit.
		// The cast truncates any fraction.
		offset = (long) (offset * PlayerConstants.bytesPerUnit);

		if (connectNetwork(sourceUrl, offset, 0)) {
			Logger.debug("StreamDownloadHelper", "StreamDownloadHelper.handleNetworkEvent, connected to network");
			networkAvailable = true;
			if (null != callback) {
				callback.setNetworkState(networkAvailable);
			}
		} else {
			networkAvailable = false;
		}
	}

	protected void release() {
		callback = null;
		instance = null;
		handler = null;
		if (null != downloadRequest) {
			downloadRequest.cancel();
			downloadRequest = null;
		}
	}

	/**
	 * request the next range from the server
	 * 
	 * @param url
	 * @param offset
	 * @param fileSize the total file size, or 0 when still unknown
	 * @return false when no request could be started
	 */
	boolean connectNetwork(String url, long offset, long fileSize) {
		state = DownloadState.CONNECTING_NETWORK;
		int downloadTryNum = 3;
		long freeSize = 0;

		// A fileSize of 0 or less marks the total as unknown, so ranges are not clamped and the
		// first response supplies the size.
		this.lengthUnknown = fileSize <= 0;
		
		File folder = new File(appContext.getApplicationContext()
				.getFilesDir().getAbsolutePath());
		if (folder.exists() && folder.isDirectory()) {
			StatFs statFs = new StatFs(appContext
					.getApplicationContext().getFilesDir().getAbsolutePath());
			// Casting before multiplying keeps the product in long, e.g. 4096 * 2560 = 10485760,
			// exactly the 10 MB limit.
			freeSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
			Logger.debug("StreamDownloadHelper","StreamDownloadHelpercurrent free size: "
					+ freeSize + " byte");
		}

		// If the files directory is missing, freeSize stays 0 and the request is refused with
		// exception 3.
		if (freeSize < 10485760L) {// less than 10M
			if (null != callback) {
				callback.reportException(3);
			}
			return false;
		}

		// Up to 3 attempts with a 2 s sleep on the calling thread between them. Only an exception
		// while building the request uses an attempt. No network returns at once with exception 6;
		// a third failure reports exception 1.
		while (downloadTryNum > 0) {
			if (!NetworkManager.getInstance().isNetworkAvailable()) {
				Logger.error("StreamDownloadHelper","StreamDownloadHelper.downloadAudioIncrement(), not allowed to connect");
				networkAvailable = false;
				if (null != callback) {
					callback.reportException(6);
				}
				return false;
			} else {
				networkAvailable = true;
				if (null != callback) {
					callback.setNetworkState(networkAvailable);
				}
			}

			try {
				// request about 40k at first, then about 80k per request
				if (currentDownloadedBytes < 40960L) {
					rangeEnd = offset + 40960L;
				} else {
					rangeEnd = offset + 81920L;
				}

				// With a known size the range is clamped to the last byte, e.g. size 100000 from
				// offset 81921 gives "bytes=81921-99999", 18079 bytes. rangeTruncated marks it as
				// the final range.
				if (!lengthUnknown && rangeEnd >= fileSize) {
					rangeEnd = fileSize - 1;
					rangeTruncated = true;
				}

				nextOffset = rangeEnd + 1;
				requestRange = "bytes=" + offset + "-" + rangeEnd;
				expectedRangeSize = rangeEnd - offset + 1;
				// replace any running request
				if (downloadRequest != null) {
					downloadRequest.cancel();
					downloadRequest = null;
				}
				downloadRequest = new DownloadRequest(handler,
						DownloadAction.DOWNLOAD_PART_LISTENBOOK);
				downloadRequest.start();
				// other data
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				// add header
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Range", requestRange);
				bundle.putSerializable("headers", headers);

				downloadRequest.send(bundle);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				downloadTryNum--;
				Logger.error("StreamDownloadHelper","StreamDownloadHelper.connectNetwork(), e="
						+ e.toString());
				Logger.debug("StreamDownloadHelper","StreamDownloadHelper.connectNetwork(), try_num: "
						+ downloadTryNum);

				try {
					Thread.sleep(2000);

				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				if (downloadTryNum == 0) {
					if (null != callback) {
						callback.reportException(1);
					}
					return false;
				} else {
					continue;
				}
			}
		}
		return false;
	}
	
	/**
	 * stop the downloading
	 */
	public void stopDownload() {
		Logger.debug("StreamDownloadHelper", "StreamDownloadHelper to stop downloading");
		// This only sets the flag; a request in flight is not cancelled. Its chunk is later
		// discarded and the file deleted.
		this.command = 31;
	}
}
