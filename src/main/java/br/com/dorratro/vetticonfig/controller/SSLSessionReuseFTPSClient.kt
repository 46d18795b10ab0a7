package br.com.dorratro.vetticonfig.controller

import java.io.IOException
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import org.apache.commons.net.ftp.FTPSClient

// ******************** Important: ********************
// class FTPSClient extends FTPClient
// public class FTPClient extends SocketClient

/**
 * FTPS client that configures each data connection socket like the control connection.
 */
class SSLSessionReuseFTPSClient : FTPSClient() {

  /**
   * Prepares the data connection socket: enables session creation and retransmissions,
   * and copies the enabled protocols and cipher suites of the control connection.
   * @param socket The data connection socket
   */
  @Throws(IOException::class)
  override fun _prepareDataSocket_(socket: Socket) {
    if (socket is SSLSocket) {
      socket.enableSessionCreation = true
      val sslParams = SSLContext.getDefault().defaultSSLParameters
      sslParams.enableRetransmissions = true
      socket.sslParameters = sslParams
      if (_socket_ is SSLSocket) {
        socket.enabledProtocols = (_socket_ as SSLSocket).enabledProtocols
        socket.enabledCipherSuites = (_socket_ as SSLSocket).enabledCipherSuites
      }
    } // if socket
  } // _prepareDataSocket_()

} // SSLSessionReuseFTPSClient class
