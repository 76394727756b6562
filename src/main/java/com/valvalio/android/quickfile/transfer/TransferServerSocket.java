/*
 * Runs a background TCP server that receives files from one client at a time over a command and
 * reply protocol. The constructor starts a thread whose TransferService accepts connections in
 * turn. For each connection, execute loops reading an 8-byte header (command, body size) and its
 * body, and readBody acts on the command, writes to disk and sends a reply. Per-file state (name,
 * MD5, FileSession) lives in the single TransferService and carries over between commands, so a
 * client must send the name before the MD5, and the MD5 before data, resume-position or end
 * commands. stop ends the accept loop by closing the server socket.
 */
package com.valvalio.android.quickfile.transfer;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;

public class TransferServerSocket {

	private static final String TAG = "WiFiTransfer";

	private ServerSocket server = null;
	private WiFiTransferManage transferManage = null;
	private String downloadPath = null;
	/**
	 * Written by stop on the caller's thread and read by the server thread, hence volatile; the
	 * accept loop checks it before each accept.
	 */
	protected volatile boolean isRuning = false;

	public TransferServerSocket(WiFiTransferManage transferManage,String downloadPath) {
		this.isRuning = true;
		this.transferManage = transferManage;
		this.downloadPath = downloadPath;
		// The server starts as soon as the object is built; isRuning is set first so the loop's
		// first check passes.
		Thread t = new Thread(new TransferService(this));
		t.start();
	}
	
	public void stop(){
		this.isRuning = false;
		if(server != null){
			try {
				// Closing makes a blocked accept throw, which ends run; since isRuning is already
				// false by then, no open-server error is reported.
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class TransferService implements Runnable {

		private TransferServerSocket transferServer;
		private String strFileName = null;
		private long mFileSize = 0;
		private String strFileMd5 = null;
		/**
		 * Reset at the start of each connection and set by the end command, so a disconnect that
		 * comes before the end is reported as abnormal.
		 */
		private boolean isFileTransferDone = false;

		private FileSession transferFileSession = null;
		private byte[] headerBuffer = new byte[8];
		/**
		 * Holds one body at a time; 0x05 bodies carry an 8-byte file offset followed by file data.
		 */
		private byte[] bodyBuffer = new byte[20472];

		public TransferService(TransferServerSocket transferServer) {
			this.transferServer = transferServer;
		}
		
		@Override
		public void run() {
			try {
				server = new ServerSocket(5000);
				server.setReuseAddress(true);
				Log.d(TAG, "server start ...");
				transferManage.statusChange(WiFiSession.WS_SERVER_SOCKET_AVAILABLE);
				while (transferServer.isRuning) {
					Socket socket = server.accept();
					// A read that waits more than 5000 ms throws, which ends this connection
					// through execute's catch and reports a socket disconnect.
					socket.setSoTimeout(5000);
					// Connections are served one at a time on this thread; the next accept only
					// happens after execute returns.
					execute(socket);
				}
				server.close();// stop() came before the socket was made
			} catch (Exception e) {
				if (transferServer.isRuning)
					transferManage.statusChange(WiFiSession.WS_ERR_OPEN_SERVER_SOCKET);
				Log.e(TAG, "socket is closed.");
			}
		}

		private void execute(Socket socket) {
			isFileTransferDone = false;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(
						socket.getOutputStream()));
			} catch (IOException e) {
				e.printStackTrace();
				transferManage.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
				return;
			}
			try {
				// Ends only when readBody returns false (the disconnect command) or a read fails
				// or times out.
				while (true) {
					ProtocolHeader h = readHeader(in);
					if (h != null) {
						boolean flag = readBody(socket, in, out, h.getCommand(), h.getPackageSize());
						if (!flag)
							break;
					}
				}
			}catch (Exception e) {
				transferManage.statusChange(WiFiSession.WS_ERR_SOCKET_DISCONNECT);
				e.printStackTrace();
			} finally {
				try {
					// Releases the lazily opened output file and clears it, so a later connection
					// opens the file again.
					if (transferFileSession != null && transferFileSession.rAccessFile != null) {
						transferFileSession.rAccessFile.close();
						transferFileSession.rAccessFile = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					socket.shutdownInput();
					socket.shutdownOutput();
					in.close();
					out.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		

		private ProtocolHeader readHeader(InputStream in) throws IOException {
			ProtocolHeader header = null;
			int pos = 0;
			while (true) {
				// A read may return fewer bytes than asked, so this loops until all 8 header bytes
				// arrive; end of stream (-1) becomes an IOException.
				int num = in.read(headerBuffer, pos, 8 - pos);
				if (num > 0)
					pos += num;
				else {
					throw new IOException();
				}
				if (pos >= 8)
					break;
			}
			boolean flag = true;
			if (flag) {
				header = new ProtocolHeader();
				// Bytes 0 to 3 hold the command and bytes 4 to 7 the body length.
				header.setCommand(TransferUtils.getInt(headerBuffer, 0));
				header.setPackageSize(TransferUtils.getInt(headerBuffer, 4));
				header.setHeader(headerBuffer);
				Log.d(TAG, "read header.command=" + header.getCommand());
			}
			return header;
		}

		private boolean readBody(Socket socket, InputStream in,OutputStream out, int command, int packageSize)throws IOException {
			int pos = 0;
			boolean blnExpectResult = true;
			while (true) {
				// Same partial-read loop as readHeader, filling bodyBuffer with exactly
				// packageSize bytes before the command is handled.
				int num = in.read(bodyBuffer, pos, packageSize - pos);
				if (num > 0)
					pos += num;
				else {
					throw new IOException();
				}
				if (pos >= packageSize)
					break;
			}
			// Each handled command replies with the request code plus 0x80 (0x01 gives 0x81); an
			// unknown command has its body read and gets no reply.
			switch (command) {
			case 0x01:// 读取协议版本
				int version = TransferUtils.getInt(bodyBuffer, 0);
				transferManage.statusChange(WiFiSession.WS_RECV_VERSION);
				// TODO 版本信息校验
				Log.d(TAG, "Version=" + version);
				response(out, 0x81);
				break;
			case 0x02:// 读取文件名称
				String filename = null;
				try {
					filename = new String(bodyBuffer, 0, packageSize, "UTF-8");
					transferManage.statusChange(WiFiSession.WS_RECV_FILE_NAME);
					if(transferManage.getOnTransferListener() != null){
						transferManage.getOnTransferListener().OnRecvFilename(filename);
					}
					// Kept for case 0x04, which builds the file session from this name.
					this.strFileName = filename;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				response(out, 0x82);
				
				Log.d(TAG, "filename=" + filename);
				break;
			case 0x03:// 读取文件大小
				long packageSize1 = TransferUtils.getLong(bodyBuffer, 0);
				transferManage.statusChange(WiFiSession.WS_RECV_FILE_SIZE);
				if(transferManage.getOnTransferListener() != null){
					transferManage.getOnTransferListener().OnRecvFilesize(packageSize1);
				}
				this.mFileSize = packageSize1;
				response(out, 0x83);
				Log.d(TAG, "mFileSize=" + mFileSize);
				break;
			case 0x04:// 读取文件的MD5值
				transferManage.statusChange(WiFiSession.WS_RECV_FILE_MD5);
				// 读取MD5值，看是否有临时文件，如果有临时文件，则进行比较，如果相同，则进行续传
				// 如果文件已经存在，则进行+1处理
				this.strFileMd5 = new String(bodyBuffer, 0, packageSize);
				Log.d(TAG, "strFileMd5=" + strFileMd5);

				try {
					// Throws IOException when the name resolves outside the download folder;
					// rethrowing ends the connection without a 0x84 reply.
					this.transferFileSession = getFileSession(transferServer.getDownloadPath(), strFileName, strFileMd5);
					// The name the file is saved under (name(0).ext on a clash) replaces the sent one.
					if(transferManage.getOnTransferListener() != null){
						transferManage.getOnTransferListener().OnRecvFilename(transferFileSession.getFd().getName());
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
				response(out, 0x84);
				break;
			case 0x05:// 读取文件内容
				transferManage.statusChange(WiFiSession.WS_RECV_FILE_DATA);
				// Example: a 20472-byte body with offset 0 writes bytes 8 to 20471 as 20464 file
				// bytes and reports progress 20464.
				long pos1 = TransferUtils.getLong(bodyBuffer, 0);
				try {
					RandomAccessFile raf = transferFileSession.getRandomAccessFile();
					// Seeking to the sent offset lets a resumed transfer continue where the file
					// on disk ends.
					raf.seek(pos1);
					raf.write(bodyBuffer, 8, packageSize - 8);
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if (transferFileSession.getRandomAccessFile() != null)
							transferFileSession.getRandomAccessFile().close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					throw e;
				}
				response(out, 0x85);
				if(transferManage.getOnTransferListener() != null){
					transferManage.getOnTransferListener().OnTransferProcess(pos1 + packageSize - 8);//显示传输进度条
				}
				break;

			case 0x06:// 下载请求，返回续传位置
				Log.d(TAG, "下载请求");
				transferManage.statusChange(WiFiSession.WS_SEND_DOWN_REQ);
				byte[] resp = new byte[16];
				// Reply layout: command 0x86, body length 8, then the resume position, which is
				// the existing file length when resuming and 0 for a new file.
				TransferUtils.putInt(resp, 0x86, 0);
				TransferUtils.putInt(resp, 8, 4);
				TransferUtils.putLong(resp, this.transferFileSession.getPos(), 8);
				response(out, resp, 0, resp.length);
				break;

			case 0x07:// 传输结束
				Log.d(TAG, "传输结束");
				transferManage.statusChange(WiFiSession.WS_RECV_TRANS_END);
				this.isFileTransferDone = true;
				try {
					if (transferFileSession.getRandomAccessFile() != null)
						transferFileSession.getRandomAccessFile().close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Deleting the temp file marks the file complete, so a later upload with the same
				// name gets a new numbered name instead of resuming.
				transferFileSession.getTempFd().delete();
				response(out, 0x87);
				break;
			case 0x08:// 断开连接
				if(!this.isFileTransferDone){//如果没有完成文件的传送，则为非正常状态
					transferManage.statusChange(WiFiSession.WS_RECV_DISCONNECT);
				}
				Log.d(TAG, "断开连接");
				// False makes execute leave its loop and close the socket after this reply.
				blnExpectResult = false;
				response(out, 0x88);
				break;
			 case 0x09://读取客户端名称
			    String clientName = new String(bodyBuffer,0,packageSize);
			    transferManage.statusChange(WiFiSession.WS_RECV_CLIENT_NAME);
			    if(transferManage.getOnTransferListener() != null){
					transferManage.getOnTransferListener().OnClientName(clientName);
				}
			    Log.d(TAG, "clientName=" + clientName);
				response(out, 0x89);
			    break;
			}
			return blnExpectResult;
		}// end of readBody

		private void response(OutputStream out, int command) {
			Log.d(TAG, "response message. command=" + command);
			// Twelve bytes: the reply command, a body length of 4, then a zero int as the body.
			byte[] data = new byte[12];
			TransferUtils.putInt(data, command, 0);
			TransferUtils.putInt(data, 4, 4);
			TransferUtils.putInt(data, 0, 8);
			response(out, data, 0, data.length);
		}

		private void response(OutputStream out, byte[] respData, int offset, int len) {
			try {
				// A failed write is only printed; the receive loop goes on until the next read
				// fails.
				out.write(respData, offset, len);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the first line of the temp file, which createFile fills with the MD5; returns an
		 * empty string if the file can't be opened or read.
		 */
		private String getTempFile(File fd) {
			String md5 = "";
			try {
				FileInputStream fis = new FileInputStream(fd);
				InputStreamReader inputStreamReader = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				md5 = reader.readLine();
				reader.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "file not found."+fd.getName());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "reader file error."+fd.getName());
				e.printStackTrace();
			}
			return md5;
		}

		private File resolveInDownloadPath(String downPath, String name) throws IOException {
			// Canonical paths resolve '..' and links; the trailing separator keeps a sibling such
			// as 'downloads2' from matching 'downloads', so a name like '../x' throws.
			String basePath = new File(downPath + File.separator).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			File file = new File(downPath + File.separator + name);
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("invalid file name: " + name);
			}
			return file;
		}

		private FileSession getFileSession(String downPath, String filename,
				String filemd5) throws IOException {
			FileSession session = new FileSession();
			// Resumes when name~ exists and holds the same MD5, overwrites when it holds another
			// MD5, creates when the name is free, and otherwise moves to the next numbered name.
			File fd = resolveInDownloadPath(downPath, filename);
			if (fd.exists()) {
				// 文件存在，判断是否存在临时文件
				File tempFd = resolveInDownloadPath(downPath, filename + "~");
				if (tempFd.exists()) {
					// 存在临时文件
					String md5 = getTempFile(tempFd);
					if (md5.equalsIgnoreCase(filemd5)) {// 如果临时文件中的ＭＤ５与
														// 传入的ＭＤ５相同，则进行续传
						Log.d(TAG, "MD5值相同，进行续传.pos="+fd.length());
						session.setFd(fd);
						// Resuming starts from the bytes already on disk.
						session.setPos(fd.length());
						session.setTempFd(tempFd);
					} else {
						Log.d(TAG, "MD5值不同，按新文件生成");
						session = createFile(downPath, filename, filemd5);
					}
				} else {
					// 如果没有存在临时文件，则新生成文件名，并创建目标文件及临时文件
					Log.d(TAG, "没有存在临时文件，则新生成文件名，并创建目标文件及临时文件");
					String newFileName = getTempFilename(fd);
					// Recursion tries a(0).txt, a(1).txt and so on until it finds a free name or a
					// matching temp file; the chosen name is what OnRecvFilename later reports.
					session = getFileSession(downPath, newFileName, filemd5);
				}
			} else {
				Log.d(TAG, "文件不存在，则创建新目标文件及临时文件");
				session = createFile(downPath, filename, filemd5);
			}
			return session;
		}

		private FileSession createFile(String downPath, String filename,
				String filemd5) throws IOException {
			FileSession session = new FileSession();
			File filepath = new File(downPath);
			if (!filepath.exists()) {
				// Creates the missing download folders so the files below can be made.
				filepath.mkdirs();
			}
			File file = resolveInDownloadPath(downPath, filename);
			File tempfile = resolveInDownloadPath(downPath, filename + "~");
			file.delete();// an old file whose temp holds another MD5 starts empty
			file.createNewFile();

			if (tempfile.exists()) {
				tempfile.delete();
			}
			tempfile.createNewFile();
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(tempfile, "rw");
				// The temp file holds only the MD5, which getTempFile reads back to decide whether
				// to resume.
				raf.writeBytes(filemd5);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (raf != null)
					raf.close();
			}
			session.setTempFd(tempfile);
			session.setFd(file);
			session.setPos(0);
			return session;
		}

		// 生成新的文件名，在文件名后增加（序号）
		private String getTempFilename(File fd) {
			// Examples: a.txt gives a(0).txt, a(0).txt gives a(1).txt, a(x).txt gives a(x)(0).txt
			// because x doesn't parse, and readme gives readme(0).
			String filename = fd.getName();
			int lastPoint = filename.lastIndexOf(".");
			if (lastPoint < 0)
				lastPoint = filename.length();

			String baseName = filename.substring(0, lastPoint);
			String newFileName = null;
			int index = 0;
			int li = baseName.lastIndexOf("(");
			int ri = baseName.lastIndexOf(")");
			// A number is only raised when the base ends in ')', has a '(' after its first
			// character, and the brackets aren't empty, so '(3).txt' becomes '(3)(0).txt'.
			if (baseName.endsWith(")") && baseName.indexOf("(") > 0
					&& (li + 1) != ri) {
				try {
					index = Integer.valueOf(baseName.substring(li + 1, ri)) + 1;
					newFileName = baseName.substring(0, li + 1)+ String.valueOf(index) + ")";
				} catch (Exception e) {
					newFileName = baseName + "(" + String.valueOf(index) + ")";
				}
			} else {
				newFileName = baseName + "(" + String.valueOf(index) + ")";
			}

			return newFileName + filename.substring(lastPoint);
		}

	}// end of transfer server

	protected String getDownloadPath() {
		return downloadPath;
	}

	/**
	 * Decoded 8-byte header; header refers to the shared headerBuffer, so its bytes change on the
	 * next read.
	 */
	class ProtocolHeader {
		private int command;
		private int packageSize;
		private byte[] header;

		public int getCommand() {
			return command;
		}

		public void setCommand(int command) {
			this.command = command;
		}

		public int getPackageSize() {
			return packageSize;
		}

		public void setPackageSize(int packageSize) {
			this.packageSize = packageSize;
		}

		public byte[] getHeader() {
			return header;
		}

		public void setHeader(byte[] header) {
			this.header = header;
		}
	}// end of ProtocolHeader

	/**
	 * State of one file being received: the target file, its resume position, the temp file
	 * holding the MD5 and a lazily opened writer.
	 */
	class FileSession {
		private File fd;
		private long pos;
		private File tempFd;
		
		private RandomAccessFile rAccessFile = null;

		public File getFd() {
			return fd;
		}

		public void setFd(File fd) {
			this.fd = fd;
		}

		public long getPos() {
			return pos;
		}

		public void setPos(long pos) {
			this.pos = pos;
		}

		public File getTempFd() {
			return tempFd;
		}

		public void setTempFd(File tempFd) {
			this.tempFd = tempFd;
		}

		/**
		 * Opens fd for read-write on the first call and returns the same object afterwards;
		 * returns null while fd is unset.
		 */
		public RandomAccessFile getRandomAccessFile() throws FileNotFoundException{
			if(fd != null && this.rAccessFile == null){
				this.rAccessFile = new RandomAccessFile(fd, "rw");
			}
			return this.rAccessFile;
		}
	}// end of FileSession

}
