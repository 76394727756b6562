/*
 * Sends queued files to a host over TCP from a background thread, one connection per file. The
 * constructor starts a TransferClient runnable that polls the shared path queue once a second and,
 * for each readable file, runs a fixed request/reply exchange. That exchange sends version, phone
 * model, name, size and MD5, asks where to resume, streams the data, and ends with end and
 * disconnect commands. Each step goes through request, which writes a framed packet and blocks
 * until a fixed-size reply arrives. Progress and errors are reported through the
 * WiFiTransferManage status and listener calls.
 */
package com.valvalio.android.quickfile.transfer;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;

public class TransferClientSocket {
	private static final String TAG = "WiFiTransfer";
	private TransferClient client;
	private boolean isRuning = false;
	private String mHost;

	// 存放路径
	private Queue<String> fileQueue = null;

	/**
	 * The worker thread starts at once, so the queue and host must be ready when this is called;
	 * files can be added to the queue later from other threads.
	 */
	public TransferClientSocket(WiFiTransferManage transferManage,
			Queue<String> fileQueue, String host) {
		this.fileQueue = fileQueue;
		this.mHost = host;
		this.transferManage = transferManage;
		Log.e("##", "TransferClientSocket()....");
		client = new TransferClient();
		new Thread(client).start();
	}

	/**
	 * Clears the worker's flag, then tears down the current socket so that a read blocked inside
	 * request fails instead of waiting out the five-second timeout.
	 */
	public void stop() {
		client.stop();
		if (socket != null) {
			try {
				if (!socket.isInputShutdown()) {
					socket.shutdownInput();
				}

				if (!socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}

				if (!socket.isClosed()) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Written by the worker thread for each file and read by stop from the caller's thread.
	 */
	Socket socket = null;
	WiFiTransferManage transferManage;

	class TransferClient implements Runnable {
		/**
		 * Volatile because stop sets it from another thread; the file loop, the send loop and the
		 * end step all check it.
		 */
		private volatile boolean isRuning = true;

		@Override
		public void run() {
			Log.e("##", "TransferClient()....run()........");
			FileInputStream inputStream = null;
			if (transferManage.getOnTransferListener() != null) {
				transferManage
						.statusChange(WiFiSession.WS_SOCKET_CONNECTED);
			}
			
			// Any exception ends this loop for good, while missing or unreadable files only skip
			// to the next queued path.
			while (isRuning == true) {
				Log.d(TAG, "isRuning=" + isRuning);
				try {
					String filepath = fileQueue.poll();
					Log.d(TAG, " Get queue " + filepath);
					if (filepath == null) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					Log.e(TAG, "file=" + filepath);
					File file = new File(filepath);
					if (!file.exists()) {
						Log.e(TAG, "file not found." + filepath);
						continue;
					}

					if (!file.canRead()) {
						Log.e(TAG, "file access permission denied." + filepath);
						continue;
					}

					long fileLen = file.length();
					String fileName = file.getName();
					String fileMd5 = TransferUtils.getFileMD5(file);

					// Each file uses a fresh connection to port 5000 with five-second connect and
					// read timeouts; the finally block closes it.
					socket = new Socket();
					Log.d(TAG, "Opening client socket - ");
					socket.bind(null);
					socket.connect((new InetSocketAddress(mHost,
							5000)), 5 * 1000);
					socket.setSoTimeout(5 * 1000);

					Log.d(TAG, "Client socket - " + socket.isConnected());
					InputStream in = new DataInputStream(
							new BufferedInputStream(socket.getInputStream()));
					OutputStream out = new DataOutputStream(
							new BufferedOutputStream(socket.getOutputStream()));

					Log.e(TAG, " socket.isConnected" + socket.isConnected());
					Log.e(TAG, " in.available()" + in.available());
					Log.d(TAG, "Socket status=" + socket.isConnected());

					boolean result;
					// 回应数据
					byte[] respBuf = new byte[12];
					// 0
					result = request(in, out, getBytes(1, 2),
							respBuf, respBuf.length);
					if (result == true) {
						transferManage.statusChange(WiFiSession.WS_SEND_VERSION);
					} else {
						transferManage
								.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					}
					// 发送发端手机型号：
					String phoneModel = android.os.Build.MODEL;
					result = request(in, out, getBytes(9,
							phoneModel), respBuf, respBuf.length);
					if (result == true) {
						transferManage
								.statusChange(WiFiSession.WS_SEND_CLIENT_NAME);
					} else {
						transferManage
								.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					}

					// 1
					result = request(in, out, getBytes(2, fileName),
							respBuf, respBuf.length);
					if (result == true) {
						transferManage
								.statusChange(WiFiSession.WS_SEND_FILE_NAME);
						if (transferManage.getOnTransferListener() != null) {
							transferManage.getOnTransferListener()
									.OnRecvFilename(fileName);
						}
					} else {
						transferManage
								.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					}
					// 2
					result = request(in, out, getBytes(3, fileLen),
							respBuf, respBuf.length);
					if (result == true) {
						if (transferManage.getOnTransferListener() != null) {
							transferManage.getOnTransferListener()
									.OnRecvFilesize(fileLen);
						}
						transferManage
								.statusChange(WiFiSession.WS_SEND_FILE_SIZE);
					} else {
						transferManage
								.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					}

					// 3
					result = request(in, out, getBytes(4, fileMd5),
							respBuf, respBuf.length);
					if (result == true) {
						transferManage
								.statusChange(WiFiSession.WS_SEND_FILE_MD5);
					} else {
						transferManage
								.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					}

					// 4
					// 询问文件开始传输位置
					long fileStartPos = 0;
					// The resume reply is 16 bytes: a code int at offset 0 and, when the code is
					// 134, the resume offset as a long at offset 8; any other code keeps the start
					// at 0.
					byte[] posBuf = new byte[8 + 8];
					boolean r = request(in, out,
							getBytes(6, 0), posBuf,
							posBuf.length);
					if (r) {
						int code = TransferUtils.getInt(posBuf, 0);
						if (code == 134) {
							fileStartPos = TransferUtils.getLong(posBuf, 8);
						}

						Log.d("TClient", "Server response file pos is:"
								+ fileStartPos);
						transferManage
								.statusChange(WiFiSession.WS_SEND_DOWN_REQ);
					} else {
						transferManage
								.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					}

					// 5 send file content
					transferManage.statusChange(WiFiSession.WS_SEND_FILE_DATA);
					inputStream = new FileInputStream(file);
					byte[] fileBuf = new byte[20464];
					// available() on a newly opened file stream gives the bytes left to read;
					// subtracting the resume offset leaves what still has to be sent, e.g. 50000 -
					// 20464 = 29536.
					long _fSize = (long) inputStream.available();
					// 文件跳过已经传送的部分
					inputStream.skip(fileStartPos);
					_fSize -= fileStartPos;

					Log.d(TAG, "_fSize=" + _fSize + ", startPos=" + fileStartPos);
					long uploadTotal = 0;
					int readLen = 0;
					// With 29536 bytes left and a 20464-byte buffer, two chunks of 20464 and 9072
					// are sent, and the loop exits once uploadTotal reaches _fSize.
					while (isRuning == true) {
						readLen = inputStream.read(fileBuf);
						// nothing left to read (e.g. empty file)
						if (readLen < 0) {
							break;
						}
						uploadTotal += readLen;
						// Each chunk carries its file offset, so the receiver can place it;
						// fileStartPos is advanced only after the reply arrives.
						result = request(
								in,
								out,
								getBytes(5, fileStartPos, fileBuf,
										readLen), respBuf, 12);
						if (result == false) {
							transferManage
									.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
							break;
						}

						WiFiTransferListener listener = transferManage
								.getOnTransferListener();
						fileStartPos += readLen;
						if (listener != null) {
							listener.OnTransferProcess(fileStartPos);
						}
						if (uploadTotal >= _fSize) {
							inputStream.close();
							inputStream = null;
							break;
						}
					}

					// 6. transfer end, send events
					if (isRuning == true) {
						result = request(in, out, getBytes(7, 0),
								respBuf, respBuf.length);
						if (result == true) {
							transferManage
									.statusChange(WiFiSession.WS_SEND_TRANS_END);							
						} else {
							transferManage
									.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
						}
					}

					// finished, disconnectn
					result = request(in, out,
							getBytes(8, 0), respBuf,
							respBuf.length);
					if (result == true) {
						Log.d(TAG, "disconnect success.");
					} else {
						Log.w(TAG, "disconnect fial.");
					}
				} catch (Exception e) {
					transferManage
							.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
					isRuning = false;
					e.printStackTrace();
				} finally {
					// Runs for each file, including skipped ones and failures, so the socket and
					// file stream never carry over to the next path.
					if (socket != null) {
						if (socket.isConnected()) {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}// end
			}// end while
		}// end fun.

		public void stop() {
			isRuning = false;
		}
		
		private boolean request(InputStream in, OutputStream out,
				byte[] reqBuf, byte[] resBuf, int plen) {
			return request(in, out, reqBuf, 0, reqBuf.length, resBuf, plen);
		}

		/**
		 * Reads until exactly plen bytes have arrived, because one read may return only part of
		 * the reply; a closed stream (-1) or an IOException, such as a read timeout, yields false.
		 */
		private boolean request(InputStream in, OutputStream out,
				byte[] reqBuf, int reqOffset, int reqLen, byte[] resBuf, int plen) {
			try {
				out.write(reqBuf, reqOffset, reqLen);
				out.flush();// 发生数据到流中
				int num;
				int offset = 0;
				do {
					num = in.read(resBuf, offset, (plen - offset));
					if(num<=0){
						Log.e(TAG, "read num=" + num);
						return false;
					}
					
					offset += num;
				} while (offset < plen);

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		

	    /**
	     * Builds a 12-byte frame: command at 0, the value 4 as packet size at 4, and the int
	     * argument at 8.
	     */
	    private byte[] getBytes(int cmd, int pos){
	    	byte[] buf = new byte[12];
			TransferUtils.putInt(buf, cmd, 0);
			TransferUtils.putInt(buf, 4, 4); //packet size
	    	TransferUtils.putInt(buf, pos, 8); //offset
	        return buf;
	    }

	    /**
	     * Builds a data frame of 16 + contentSize bytes whose size field counts the offset plus
	     * payload; for a 20464-byte chunk that is 20480 bytes with size 20472.
	     */
	    private byte[] getBytes(int cmd, long pos, byte[] fileBuf, int contentSize){
	        //0: cmd
	    	//4: packet size
	    	//8: offset, long type;
	    	byte[] buf = new byte[16 + contentSize];
			TransferUtils.putInt(buf, cmd, 0);
			TransferUtils.putInt(buf, 8 + contentSize, 4); //packet size
	    	TransferUtils.putLong(buf, pos, 8); //offset
	        System.arraycopy(fileBuf, 0, buf, 16, contentSize);

	        return buf;
	    }

	    /**
	     * Same header as the int version but with a long at offset 8, so the frame is 16 bytes
	     * with size 8; the file length uses this overload.
	     */
	    private byte[] getBytes(int cmd, long pos){
	    	byte[] buf = new byte[16];
	    	TransferUtils.putInt(buf, cmd, 0);
			TransferUtils.putInt(buf, 8, 4); // packet size
	    	TransferUtils.putLong(buf, pos, 8); //offset
	        return buf;
	    }

	    /**
	     * The string is encoded with the platform default charset; "abc" gives an 11-byte frame
	     * with 3 in the size field and the bytes from offset 8.
	     */
	    private byte[] getBytes(int cmd, String name){
	        int nameSize = name.getBytes().length;
	        byte[] buf = new byte[8 + nameSize];
	        
	        // Set the command, then the string length and bytes
	        TransferUtils.putInt(buf, cmd, 0);
	        TransferUtils.putInt(buf, nameSize, 4);
	        System.arraycopy(name.getBytes(), 0, buf, 8, nameSize);
	        return buf;
	    }
	}
}
