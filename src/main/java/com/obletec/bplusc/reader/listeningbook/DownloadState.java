package com.obletec.bplusc.reader.listeningbook;

// the downloading state
public enum DownloadState {
	/**
	 * IDLE before and after a download, CONNECTING_NETWORK while a range is being requested,
	 * DOWNLOADING once a chunk is being written.
	 */
	IDLE, CONNECTING_NETWORK, DOWNLOADING, MAX_STATE
}
