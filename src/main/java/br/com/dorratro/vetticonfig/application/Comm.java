/*
 * Decodes the bracketed answer frames a central sends over UDP or TCP and routes each one to the
 * UI controllers that show it, while also keeping the outgoing command queue and the central's
 * model and firmware version. handleMsg checks the frame shape and its three-digit sequence number
 * against txSeq, splits the parameters, releases the queue head through cmd(DELETE) for most
 * answers and dispatches to a handler per command word. Handlers such as handlePar, handleStat and
 * handleCmd parse values and post UI changes through Platform.runLater, so widgets are only
 * touched on the JavaFX thread. All state is static and shared: the two parallel queue lists,
 * txSeq, the legacy LOG flag, the last link used and the model and version that handlePar reads to
 * pick firmware-dependent behaviour. initObject must run before anything else, since the queue
 * lists and the resource bundle stay null until it does.
 */
package br.com.dorratro.vetticonfig.application;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.controller.CtrlTcpDialog;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.CentralId;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.RegStat;
import br.com.dorratro.vetticonfig.util.ReturnValue;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javafx.application.Platform;
import javafx.scene.paint.Color;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Comm is used only through static members, so every caller shares one command queue, one sequence
 * counter and one model and version pair describing the connected central.
 */
public class Comm {
  
  /**
   * Localized text source for every label, device description and model-name comparison in this
   * class; it is null until initObject runs, so any lookup made before that throws
   * NullPointerException.
   */
  private static ResourceBundle resourceBundle;
  
  // interface used in the last communication
  public enum Source {
    UDP,
    TCP
  }

  /**
   * Central model recognised from the last ID or PAR 61010000 answer; it starts as NOT_DEFINED and
   * setModelVer resets it to NOT_DEFINED before each parse, so a failed recognition never keeps
   * the model of an earlier central.
   */
  private static Model model = Model.NOT_DEFINED;
  /**
   * Firmware version as major * 100 plus the two minor digits; unlike model, setModelVer only
   * overwrites it when the version text has a recognised V layout, so an unrecognised string keeps
   * the previous number.
   */
  private static int version = 0;

  /**
   * Sequence number of the last frame built by cmd(EXTRACT); handleMsg accepts an answer only when
   * its R-number equals this value, so it must not change between sending a command and reading
   * that command's answer.
   */
  private static int txSeq;
  /**
   * Set by legacyCmdLog and consumed by the very next handleMsg call, which clears it whatever
   * that frame holds.
   */
  private static boolean flagLegacyCmdLog;
  /**
   * FIFO of command texts waiting to go out; index 0 is the command being sent or awaited, and it
   * stays there until an answer or an error releases it through cmd(DELETE).
   */
  private static ArrayList<String> txCmdList;
  /**
   * Timeout for each queued command, kept as a decimal string at the same index as its command in
   * txCmdList; TX adds to both lists and DELETE removes the head of both, which keeps the two
   * lists aligned.
   */
  private static ArrayList<String> txTimeoutList;
  
  /**
   * Link of the most recently handled frame; handleMsg writes it before any validity check, so
   * even a rejected frame switches timeout() between the UDP and TCP values.
   */
  private static Source lastInterfaceUsed;


  /**
   * Must run before any other member is used: it builds the two queue lists and loads the resource
   * bundle. It also resets txSeq to 0 and the link to UDP, so calling it again discards every
   * queued command and restarts numbering.
   */
  public static void initObject() {
    txSeq = 0;
    txCmdList = new ArrayList<>();
    txTimeoutList = new ArrayList<>();
    // UDP is the starting link, so timeout() returns the UDP value until the first frame from TCP
    // arrives.
    lastInterfaceUsed = Source.UDP;
    // The bundle locale is built from AppCfg's language and country codes; standard ResourceBundle
    // lookup falls back to less specific bundles when no exact match exists for that pair.
    resourceBundle = ResourceBundle.getBundle(
        "/br/com/dorratro/vetticonfig/res.strings",
        new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()
    );
  }

  
  // pkt debug settings
  public enum DebugFormat {
    /**
     * Hex dump only: each of the first pktLen bytes as two uppercase hex digits followed by a
     * space.
     */
    BIN,
    /**
     * Text only: the bytes decoded as ISO-8859-1 and cut to the startPos and negEndOffset window.
     */
    ASCII,
    /**
     * Both forms: the full hex dump first, then the cut text inside double quotes.
     */
    BINASCII
  }

  // debug method for packet display
  public static void showDebugPacket(@NonNls String debugTxt, byte[] pktBuffer, int pktLen, 
                                     DebugFormat dbgFormat, int startPos, int negEndOffset, boolean doubleNl, 
                                     @NonNls String msgExtra) {
    // get the current timestamp
    Calendar cal = Calendar.getInstance();
    // A new formatter is made on each call; SimpleDateFormat keeps internal state while
    // formatting, so one shared instance would not suit calls coming from several threads at once.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    String timeStamp = sdf.format(cal.getTime());

    // The length is right-aligned in three places, so pktLen 7 prints as [  7] and 120 as [120]; a
    // length over 999 simply widens the field.
    StringBuilder pktBufString = new StringBuilder(String.format("%s %s - [%3d]  ", timeStamp, debugTxt, pktLen));

    // Decoded one character per byte (ISO-8859-1), as the links send. Requires 0 <= startPos <= pktLen - negEndOffset
    // <= decoded length, otherwise substring throws, and this is checked for every format, BIN
    // included. Example: pktLen 20, startPos 1 and negEndOffset 1 keep characters 1..18, dropping
    // one character at each end.
    String pktStr = new String(pktBuffer, StandardCharsets.ISO_8859_1).substring(startPos, pktLen - negEndOffset);

    // There is no default branch, so a null dbgFormat throws NullPointerException at the switch,
    // after pktStr has already been built.
    switch(dbgFormat) {
      case BIN:
        // The hex loop covers all pktLen bytes and ignores the startPos and negEndOffset window,
        // so pktBuffer must hold at least pktLen bytes.
        for (int i=0; i<pktLen; i++) {
          // For a byte argument %02X prints the unsigned value, so byte -1 appears as FF and every
          // byte takes exactly two digits.
          pktBufString.append(String.format("%02X ", pktBuffer[i]));
        }
        break;
        
      case ASCII:
        pktBufString.append(pktStr);
        break;
        
      case BINASCII:
        for (int i=0; i<pktLen; i++) {
          pktBufString.append(String.format("%02X ", pktBuffer[i]));
        }
        // The text part is the same cut pktStr that ASCII mode prints, placed after the hex dump.
        pktBufString.append("- \"").append(pktStr).append("\"");
        break;
    }
    // msgExtra is optional: null or an empty string adds nothing to the line.
    if (msgExtra != null && !msgExtra.isEmpty()) {
      pktBufString.append("- \"").append(msgExtra).append("\"");
    }
    // CRLF endings go to both the console and the log file; doubleNl adds one empty line, which
    // separates groups of packets in the output.
    if (doubleNl) {
      pktBufString.append("\r\n\r\n");
    } else {
      pktBufString.append("\r\n");
    }
    String strToDisplay = pktBufString.toString();

    // The finished line goes to standard output, the log file and the debug text area, so all
    // three views show identical text.
    System.out.print(strToDisplay);

    AppCfg.logFileWrite(strToDisplay);

    // The text area is only appended on the JavaFX application thread; runLater queues the append
    // so this method can be called from any thread without touching the control directly.
    Platform.runLater(() -> Main.ctrlMain.textAreaDebug.appendText(strToDisplay));
  }

  
  // return timeout according to last interface used
  public static long timeout() {
    // Picks the AppCfg timeout of the link that delivered the last frame; lastInterfaceUsed only
    // changes inside handleMsg, so this follows received traffic rather than what was last sent.
    if (lastInterfaceUsed == Source.UDP) {
      return AppCfg.getTimeoutUdpAsInteger();
    }
    return AppCfg.getTimeoutTcpAsInteger();
  }
  

  // return if last interface used was UDP
  public static boolean isUDP() {
    // True until the first TCP frame arrives, because initObject starts the field at UDP.
    return (lastInterfaceUsed == Source.UDP);
  }

  
  // return if last interface used was TCP
  public static boolean isTCP() {
    return (lastInterfaceUsed == Source.TCP);
  }

  
  // return current central model
  public static Model getModel() {
    return model;
  }

  
  // return current firmware version (numeric representation as a 3 digit integer - example: 500 = "v5.00")
  public static int getVersion() {
    return version;
  }

  
  // get the current txSequential
  public static int getTxSeq() {
    return txSeq;
  }

  
  // increase the txSequential value
  public static void incTxSeq() {
    // Unlike cmd(EXTRACT) there is no wrap at 999 here; the counter keeps growing past three
    // digits.
    txSeq++;
  }

  
  // decrease the txSequential value
  public static void decTxSeq() {
    // Stops at zero, so a decrement with txSeq already 0 does nothing.
    if (txSeq > 0) txSeq--;
  }

  
  // returns true if APP is connected to a UDP or TCP host
  public static boolean isConnected() {
    // A link counts only when it is connected and its password was accepted; either link satisfies
    // the test. UDP state comes from UdpCom statics, TCP connection state from the Main.tcpCom
    // instance and TCP password state from TcpCom statics.
    return (UdpCom.isConnected() && UdpCom.isPswAccepted()) || (Main.tcpCom.isConnected() && TcpCom.isPswAccepted());
  }

  
  // sets the flagLegacyCmdLog so the next long answer is handled as a legacy LOG
  public static void legacyCmdLog() {
    // The flag lives for one frame only: handleMsg clears it on the next call whether or not that
    // frame was long enough to be taken as a legacy LOG.
    flagLegacyCmdLog = true;
  }

  // returns value of flagLegacyCmdLog
  public static boolean getLegacyCmdLog() {
    return flagLegacyCmdLog;
  }

  
  // performs command management (TX commands list, timeout, txSequential generation, etc.)
  public static synchronized ReturnValue cmd(Action action, @NonNls String command, long timeout) {
    // The method is synchronized on the Comm class, so TX, EXTRACT and DELETE calls from different
    // threads cannot interleave their changes to the two parallel lists or to txSeq. retStr stays
    // null unless EXTRACT finds a queued command, which tells the caller there is nothing to send.
    String retStr = null;

    switch(action) {
      // EXTRACT reads the head without removing it, so a resend after a timeout builds the same
      // command again under a new sequence number; only DELETE or DELETE_ALL take it off the
      // queue.
      case EXTRACT://--------------------------------------------------------------------------------------------------
        // Both lists are checked, so an EXTRACT on an empty queue neither advances txSeq nor
        // throws.
        if (!txCmdList.isEmpty() && !txTimeoutList.isEmpty()) {
          txSeq++;
          // Numbers run 1 to 999 and then wrap to 1, never 0, to fit the three digits handleMsg
          // expects: with txSeq at 999 the next EXTRACT yields 1.
          if (txSeq > 999) {
            txSeq = 1;
          }
          // Builds the outgoing frame; with txSeq 42 and INFO at the head the result is [T042
          // INFO], and the answer must then begin with [R042 for handleMsg to accept it.
          retStr = String.format("[T%03d %s]", txSeq, txCmdList.get(0));
          // The caller's timeout is replaced by the one stored with the command, so the returned
          // ReturnValue carries the per-command timeout; a stored value outside int range would
          // make parseInt throw.
          timeout = Integer.parseInt(txTimeoutList.get(0));
        }
        break;
        
      // DELETE drops the head of each list separately; on an empty queue it does nothing, so an
      // extra answer or error frame cannot throw here.
      case DELETE://--------------------------------------------------------------------------------------------------
        if (!txCmdList.isEmpty()) {
          txCmdList.remove(0);
        }
        if (!txTimeoutList.isEmpty()) {
          txTimeoutList.remove(0);
        }
        break;
        
      case DELETE_ALL://----------------------------------------------------------------------------------------------
        // Used after a rejected password so that no command queued for the rejected session is
        // sent later.
        txCmdList.clear();
        txTimeoutList.clear();
        break;
        
      case TX://----------------------------------------------------------------------------------------------------
        // TX only appends and sends nothing itself; an identical command queued twice becomes two
        // separate entries.
        txCmdList.add(command);
        txTimeoutList.add(String.valueOf(timeout));
        break;
    }
    // For TX, DELETE and DELETE_ALL the ReturnValue holds null and the caller's own timeout echoed
    // back unchanged.
    return new ReturnValue(retStr, timeout);
  }

  
  // return device type description
  public static String deviceTypeDescription(DevType devType) {
    // Each DevType maps to its own bundle key; NONE and any constant not listed fall to the triple
    // question mark text, so a newly added DevType constant shows that text until it gets its own
    // case.
    switch (devType) {
      case CENTRAL:
        return resourceBundle.getString("central_de_alarme");
      
      case CR4:
        return resourceBundle.getString("controle_remoto_de_4_teclas");

      case CR8:
        return resourceBundle.getString("controle_remoto_de_8_teclas");
        
      case MAG_CURTO:
        return resourceBundle.getString("sensor_de_abertura");

      case MAG_LONGO:
        return resourceBundle.getString("sensor_de_abertura_lr");
        
      case INFRA_CURTO:
        return resourceBundle.getString("sensor_de_presenca");

      case INFRA_LONGO:
        return resourceBundle.getString("sensor_de_presenca_lr");
        
      case SMARTPLUG:
        return resourceBundle.getString("smart_plug");
        
      case VENTILADOR:
        return resourceBundle.getString("modulo_ventilador");
        
      case ABERTURA_SHOX:
        return resourceBundle.getString("sensor_de_abertura_shox");

      case ABERTURA_S:
        return resourceBundle.getString("sensor_de_abertura_s");
        
      case IR_CLONER:
        return resourceBundle.getString("smart_ir_cloner");
        
      case SIRENE_SEM_FIO:
        return resourceBundle.getString("sirene_sem_fio");
        
      case INTERRUPTOR:
        return resourceBundle.getString("modulo_interruptor");
        
      case TRANSMISSOR_LR:
        return resourceBundle.getString("transmissor_lr");
        
      case SMART_TECLADO:
        return resourceBundle.getString("smart_teclado");
        
      case BOTAO_PANICO:
        return resourceBundle.getString("botao_panico");
        
      case SENSOR_COM_FIO:
        return resourceBundle.getString("entrada_de_sensor_com_fio");
        
      case UNKNOWN:
        return resourceBundle.getString("dispositivo_desconhecido");
        
      case NONE:
      default:
        return resourceBundle.getString("interrogacao_tripla");
    }
  }

  
  // Sets the central model and firmware version from the model and version strings.
  // The model is only defined when both the model name and the major version are recognized.
  public static void setModelVer(String strModel, String strVersion) {
    // 0 means the model text matched none of the bundle names; 1 and 2 select which of the two
    // mappings below is applied.
    int modelCapabilities = 0;           // "capabilities" levels   1 = smartalarm me,    2 = smartalarm32
    int majorVersion = 0;

    // Reset first so that an unrecognised model or version leaves NOT_DEFINED rather than the
    // previous central's model.
    model = Model.NOT_DEFINED;

    // get model
    if (strModel.equals(resourceBundle.getString("smartalarm_me"))) {
      // Model names are compared with localized bundle strings, so recognition depends on the
      // bundle values for the active locale matching exactly the text the central sends.
      modelCapabilities = 1;
    } else if (strModel.equals(resourceBundle.getString("smartalarm32_me")) ||
               strModel.equals(resourceBundle.getString("smartalarm32_telit")) ||
               strModel.equals(resourceBundle.getString("smartalarm32"))) {
      // Three spellings share the SmartAlarm32 capability level; which SMARTALARM32 constant
      // results is then chosen by the major version alone.
      modelCapabilities = 2;
    }

    // get version
    if (strVersion.charAt(0) == 'V') {
      // strVersion must be at least 5 characters for the VX.xx layout and 6 for VXX.xx; shorter
      // strings throw StringIndexOutOfBoundsException. Example: "V5.66" gives majorVersion 5 and version
      // 5*100 + 6*10 + 6 = 566.
      if (strVersion.charAt(2) == '.') { // - VX.xx
        // Subtracting '0' turns a digit character into its value, so '5' gives 5; the version is
        // then built by shifting one decimal place before adding each minor digit.
        majorVersion = strVersion.charAt(1) - '0';
        version = majorVersion;
        version *= 10;
        version += strVersion.charAt(3) - '0';
        version *= 10;
        version += strVersion.charAt(4) - '0';
      } else if (strVersion.charAt(3) == '.') { // - VXX.xx
        // Example: "V10.05" gives majorVersion 10 and version 1005. Non-digit characters are not
        // rejected; each just adds its offset from '0'.
        majorVersion = (strVersion.charAt(1) - '0') * 10 + (strVersion.charAt(2) - '0');
        // The two-digit major is shifted and extended with the two minor digits exactly as in the
        // one-digit layout.
        version = majorVersion;
        version *= 10;
        version += strVersion.charAt(4) - '0';
        version *= 10;
        version += strVersion.charAt(5) - '0';
      }
    }

    // if we have valid model and version, update the central model
    if (modelCapabilities != 0 && majorVersion != 0) {
      // Capability level 1 gives SMARTALARM_ME for any non-zero major version.
      if (modelCapabilities == 1) {
        model = Model.SMARTALARM_ME;
      } else {
        // For SmartAlarm32 names only majors 1 to 6 map to a model; a major of 7, as from V7.00,
        // leaves NOT_DEFINED while version still becomes 700.
        switch (majorVersion) {
          case 1:
            model = Model.SMARTALARM32_V1;
            break;
          case 2:
            model = Model.SMARTALARM32_V2;
            break;
          case 3:
            model = Model.SMARTALARM32_V3;
            break;
          case 4:
            model = Model.SMARTALARM32_V4;
            break;
          case 5:
            model = Model.SMARTALARM32_V5;
            break;
          case 6:
            model = Model.SMARTALARM32_V6;
            break;
        }
      }
    }
    // The runnable reads the static model and version when it runs, not when it is queued, so
    // another setModelVer before the JavaFX thread gets to it makes the UI see the newer values.
    // It refreshes the model-dependent controls first and the tab state after them.
    Platform.runLater(() -> {
      Main.ctrlMain.updateModelDependentComponents(model, version);
      Main.ctrlMain.updateTab(TabPaneIdx.NONE);
    });
  }

  
  // extracts MAC, IP, Model, Version, ModVer and Name from device answer packet
  public static CentralId extractCentralId(@NonNls String strToDecode) {
    // success becomes true only when all five markers are found in order; each later field is
    // searched only after the earlier ones were found, so a miss leaves every remaining field as
    // an empty string.
    boolean success = false;
    int startPos;
    int finalPos;
    String strMac = "";
    String strAddr = "";
    String strMod = "";
    String strVer = "";
    String strModVer = "";
    String strName = "";

    // extract the central MAC
    startPos = strToDecode.indexOf("Mac:");
    if (startPos != -1) {
      // Skips the four characters of Mac: and takes exactly 17, the length of a colon-separated
      // MAC address; fewer than 17 characters left makes substring throw.
      startPos = startPos + 4;
      finalPos = startPos + 17;
      strMac = strToDecode.substring(startPos, finalPos);

      // extract the central IP
      startPos = strToDecode.indexOf("IP:", finalPos);
      if (startPos != -1) {
        startPos = startPos + 3;
        // The IP ends at the next space; when no space follows, indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException instead of reporting a failed parse.
        finalPos = strToDecode.indexOf(' ', startPos);
        strAddr = strToDecode.substring(startPos, finalPos);

        // extract the central model
        startPos = strToDecode.indexOf(" - ", finalPos);
        if (startPos != -1) {
          // The model is the word after the first " - " found past the IP and ends at the next
          // space.
          startPos += 3;
          finalPos = strToDecode.indexOf(' ', startPos);
          strMod = strToDecode.substring(startPos, finalPos);

          // extract the central version
          startPos = strToDecode.indexOf('V', finalPos);
          if (startPos != -1) {
            // The version text starts at the first V after the model and keeps the V, the form
            // that setModelVer parses.
            finalPos = strToDecode.indexOf(' ', startPos);
            strVer = strToDecode.substring(startPos, finalPos);

            // keep only model and version for display
            strModVer = strMod + "  -  " + strVer;

            // extract central name
            startPos = strToDecode.indexOf("Nome:", finalPos);
            if (startPos != -1) {
              // Skipping six characters passes the five of Nome: and one more; the name then ends
              // at the next double quote, so Nome:"Casa" yields Casa.
              startPos = startPos + 6;
              finalPos = strToDecode.indexOf('"', startPos);
              strName = strToDecode.substring(startPos, finalPos);
              success = true;
            }
          }
        }
      }
    }
    // The CentralId is returned in both outcomes, so callers must check success before trusting
    // its fields.
    return new CentralId(success, strMac, strAddr, strMod, strVer, strModVer, strName);
  }

  
  /**
   * extracts MAC, Model, Version and ModVer from a PAR 61010000 answer
   */
  public static CentralId extractCentralDataFromPar6101(@NonNls String strToDecode) {
    // Works on the text after the first space, dropping the parameter code. The model runs up to
    // the first colon, the MAC is the 17 characters starting two past it and the version field the
    // 6 characters starting 22 past it; with the colon at index 3 the MAC spans 5 to 22 and the
    // version 25 to 31.
    boolean success = false;
    String strMac = "";
    String strAddr = "";
    String strMod = "";
    String strVer = "";
    String strModVer = "";
    String strName = "";

    // remove the parameter code from the string
    String strToParse = StringUtils.substringAfter(strToDecode, " ");

    // An answer with no space, or nothing after the space, gives an empty string and an
    // unsuccessful result.
    if (!strToParse.isEmpty()) {
      int pos = StringUtils.indexOf(strToParse, ":");
      if (pos != -1) {
        strMod = StringUtils.substring(strToParse, 0, pos);
        // StringUtils.substring clamps out-of-range indexes instead of throwing, so a short answer
        // gives a short or empty MAC here.
        strMac = StringUtils.substring(strToParse, pos + 2, pos + 19);
        // Unlike the StringUtils calls, String.substring throws StringIndexOutOfBoundsException
        // when the answer ends before the colon position plus 28.
        String strToDisplay = strToParse.substring(pos + 22, pos + 28);
        strModVer = strMod + "  -  " + strToDisplay;
        strAddr = "0.0.0.0";
        strName = "";
        // Spaces are removed so that a five-character version padded to six, such as "V5.66 ",
        // becomes V5.66 as setModelVer expects.
        strVer = StringUtils.replace(strToDisplay, " ", "");
        success = true;
      }
    }

    return new CentralId(success, strMac, strAddr, strMod, strVer, strModVer, strName);
  }

  
  // Translates partition states.
  private static String getPartString(char chn) {
    // Maps one status character per partition; the digits 1 to 6 are shown as armed too, and any
    // other character, including the blank used when no p: field exists, gives the triple question
    // mark text.
    switch (chn) {
      case 'A':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
        return resourceBundle.getString("armada");

      case 'D':
        return resourceBundle.getString("disparada");

      case 'P':
        return resourceBundle.getString("panico");

      case 'E':
        return resourceBundle.getString("disparo_silencioso");

      case 'N':
        return resourceBundle.getString("nao_utilizada");

      case '-':
        return resourceBundle.getString("desarmada");

      case 'S':
        return resourceBundle.getString("stay");

      default:
        return resourceBundle.getString("interrogacao_tripla");
    }
  }

  
  /**
   * Handles an ERR answer whose remaining text is the numeric error code.
   */
  private static void handleErr(Source rxSource, String msgRemaining) {
    int errNumber;

    try {
      // A non-numeric code is only printed: the queue and the user-action flags stay untouched,
      // because the parse fails before either is reached.
      errNumber = Integer.parseInt(msgRemaining);
      // Any numeric code clears the flagUserAction fields of the main and calendar-list
      // controllers, code 7 included.
      Main.ctrlMain.flagUserAction = false;
      Main.ctrlCalendarList.flagUserAction = false;

      // Code 7 is answered on the link that sent it: UDP asks for the password again through
      // pswRequested, while TCP reports a rejection; the queue is left as it is for this code.
      if (errNumber == 7) { // PSWREJ
        if (rxSource == Source.UDP) {
          UdpCom.pswRequested();
        } else {
          TcpCom.pswRejected();
        }
      } else {
        // all other error codes come after a TX, so first remove the last command from TX list
        cmd(Action.DELETE, "", 0); // do not change timeout
      }
    } catch (NumberFormatException e) {
      System.out.println("ERR - erro na extracao do codigo");
    }
  }

  
  /**
   * Only OK, in any letter case, accepts the password. The queue head is not released here or in
   * handleMsg, so the command that was waiting stays queued after acceptance.
   */
  private static void handlePsw(Source rxSource, String msgRemaining) {
    if (msgRemaining.equalsIgnoreCase("OK")) {
      if (rxSource == Source.UDP) {
        UdpCom.pswAccepted();
      } else {
        TcpCom.pswAccepted();
      }
    } else {
      if (rxSource == Source.UDP) {
        UdpCom.pswRejected();
      } else {
        TcpCom.pswRejected();
      }
      // A rejection empties both queue lists in one step.
      cmd(Action.DELETE_ALL,"", 0); // clear all
    }
  }

  
  /**
   * The APP answer counts as accepted when at least three parameters follow the command word:
   * [R005 APP a b c] yields a, b and c and is accepted, while two parameters reject it and empty
   * the queue.
   */
  private static void handleApp(Source rxSource, ArrayList<String> paramArray) {
    if (paramArray.size() >= 3) {
      if (rxSource == Source.UDP) {
        UdpCom.pswAccepted();
      } else {
        TcpCom.pswAccepted();
      }
    } else {
      if (rxSource == Source.UDP) {
        UdpCom.pswRejected();
      } else {
        TcpCom.pswRejected();
      }
      cmd(Action.DELETE_ALL, "", 0); // clear all commands
    }
  }

  
  /**
   * Only the legacy path in handleMsg calls this, passing the whole raw frame unchanged; parsing
   * is left to the log controller on the JavaFX thread.
   */
  private static void handleLog(String msgRemaining) {
    Platform.runLater(() -> Main.ctrlLog.handleLogReg(msgRemaining));
  }

  
  /**
   * Hands the split LOGX parameters to the log controller on the JavaFX thread; the same list
   * object is passed to the runnable.
   */
  private static void handleLogx(ArrayList<String> paramArray) {
    Platform.runLater(() -> Main.ctrlLog.handleLogxReg(paramArray));
  }

  
  /**
   * Parses the ID answer and ignores it when any marker is missing. Over UDP each valid answer
   * adds the raw text to the central list; over TCP it fills the header labels, records model and
   * version, marks the TCP dialog connected and queues INFO then BDS.
   */
  private static void handleId(Source rxSource, String msgRemaining) {
    CentralId centralId = Comm.extractCentralId(msgRemaining);

    if (centralId.success) {
      if (rxSource == Source.UDP) {
        Platform.runLater(() -> Main.ctrlCentralList.addCentral(msgRemaining));
      } else { // source is TCP
        Platform.runLater(() -> {
          Main.ctrlMain.labelMac.setText(resourceBundle.getString("mac") + centralId.strMac);
          if (centralId.strAddr.equals("0.0.0.0")) {
            Main.ctrlMain.labelIp.setText(resourceBundle.getString("conexao_remota"));
          } else {
            Main.ctrlMain.labelIp.setText(resourceBundle.getString("ip") + centralId.strAddr);
          }
          Main.ctrlMain.labelModVer.setText(centralId.strModVer);
          Main.ctrlMain.labelName.setText(centralId.strName);
          // setModelVer runs on the JavaFX thread here and posts its own runLater for the
          // model-dependent refresh, which therefore runs after this runnable has finished.
          Comm.setModelVer(centralId.strMod, centralId.strVer);
          Main.ctrlTcpDialog.updateStatus(resourceBundle.getString("conectado"), CtrlTcpDialog.Action.CONNECTED);
          // The two commands only join the queue; they go out when the sender next extracts them,
          // in this order, each with the TCP timeout.
          Comm.cmd(Action.TX, "INFO", AppCfg.getTimeoutTcpAsInteger());
          Comm.cmd(Action.TX, "BDS", AppCfg.getTimeoutTcpAsInteger());
        });
      }
    }
  }

  
  private static void handleInfo(String msgRemaining) {
    // The whole remaining INFO text becomes the status bar text as received.
    Platform.runLater(() -> Main.ctrlMain.lblStatusBar.setText(msgRemaining));
  }

  
  private static void handleBds(String msgRemaining) {
    // Shows the BDS text after the localized devices label.
    Platform.runLater(() -> Main.ctrlMain.lblStatusBd.setText(resourceBundle.getString("dispositivos_dois_pontos") + msgRemaining));
  }

  
  private static void handleBd(String msgRemaining) {
    // Each BD record is passed raw to the main controller.
    Platform.runLater(() -> Main.ctrlMain.handleBdReg(msgRemaining));
  }

  
  private static void handleCe(String msgRemaining) {
    // CE records go raw to the calendar list controller.
    Platform.runLater(() -> Main.ctrlCalendarList.handleCeReg(msgRemaining));
  }

  
  private static void handleUser(ArrayList<String> paramArray, String msgRemaining) {
    // USER answers pass both the split parameters and the raw text, so the controller can read
    // either form.
    Platform.runLater(() -> Main.ctrlUser.handleUserReg(paramArray, msgRemaining));
  }

  
  private static void handleAgenda(ArrayList<String> paramArray, String msgRemaining) {
    // AGENDA answers follow the same two-form hand-over as USER.
    Platform.runLater(() -> Main.ctrlAgenda.handleAgendaReg(paramArray, msgRemaining));
  }

  
  private static void handleFeriado(ArrayList<String> paramArray, String msgRemaining) {
    // FERIADO answers follow the same two-form hand-over as USER.
    Platform.runLater(() -> Main.ctrlFeriadoList.handleFeriadoReg(paramArray, msgRemaining));
  }

  
  private static void handleCmd(ArrayList<String> paramArray, String msgRemaining) {
    // The first parameter is the CMD number; a non-numeric one becomes -1 and matches no case.
    // paramArray must hold at least one item, or get(0) throws.
    int cmd = Func.Companion.convertToInt(paramArray.get(0), -1);

    switch (cmd) {
      case 2://-----------------------------------------------------------------------------------------------------
        // Partition states follow p: as six characters, one per partition.
        int idx = msgRemaining.indexOf("p:");
        String strPartition = "      ";
        if (idx != -1) {
          // Takes the six characters right after p:; fewer left in the answer makes substring
          // throw, and without the marker the six blanks make every label show the triple question
          // mark text.
          strPartition = msgRemaining.substring(idx + 2, idx + 8);
        }

        // Each of the six characters is translated separately, so one unknown character affects
        // only its own partition label.
        String strP1 = getPartString(strPartition.charAt(0));
        String strP2 = getPartString(strPartition.charAt(1));
        String strP3 = getPartString(strPartition.charAt(2));
        String strP4 = getPartString(strPartition.charAt(3));
        String strP5 = getPartString(strPartition.charAt(4));
        String strP6 = getPartString(strPartition.charAt(5));

        Platform.runLater(() -> {
          Main.ctrlMain.lblStatP1.setText(strP1);
          Main.ctrlMain.lblStatP2.setText(strP2);
          Main.ctrlMain.lblStatP3.setText(strP3);
          Main.ctrlMain.lblStatP4.setText(strP4);
          Main.ctrlMain.lblStatP5.setText(strP5);
          Main.ctrlMain.lblStatP6.setText(strP6);
        });
        break;

      case 7://-----------------------------------------------------------------------------------------------------
        // The date and time are the text between the first two double quotes; a missing quote
        // leaves every control unchanged.
        int qp1 = msgRemaining.indexOf("\"");
        if (qp1 != -1) {
          String strDateTimeReceived = msgRemaining.substring(qp1 + 1);
          int qp2 = strDateTimeReceived.indexOf("\"");
          if (qp2 != -1) {
            strDateTimeReceived = strDateTimeReceived.substring(0, qp2);
            String finalStrDateTimeReceived = strDateTimeReceived;
            // The first ten characters are the date and the time starts after one separator
            // character, so a 19-character value gives the date from 0 to 9 and the time from 11
            // to 18; a value shorter than ten characters makes substring throw.
            String strDate = strDateTimeReceived.substring(0, 10);
            String strTime = strDateTimeReceived.substring(11);
            Platform.runLater(() -> {
              Main.ctrlMain.labelStatDateTime.setText(finalStrDateTimeReceived);
              // The clock controller receives the time before the date, matching rtcReceived's
              // parameter order, and then its auto-update checkbox action runs.
              Main.ctrlClockSet.rtcReceived(strTime, strDate);
              Main.ctrlClockSet.actionCheckBoxAutoUpdate();
            });
          }
        }
        break;

      case 8://-----------------------------------------------------------------------------------------------------
        int cadRemotoTimer;
        if (paramArray.size() >= 2) {
          // The timer is the second parameter; a missing or non-numeric value gives 0.
          cadRemotoTimer = Func.Companion.convertToInt(paramArray.get(1), 0);
        } else {
          cadRemotoTimer = 0;
        }
        Platform.runLater(() -> Main.ctrlMain.setCadRemotoTimer(cadRemotoTimer));
        break;


      case 14://----------------------------------------------------------------------------------------------------
      case 16://----------------------------------------------------------------------------------------------------
        // CMD 14 and 16 go straight to the advanced-config controller on the receiving thread, not
        // through Platform.runLater as the other cases do.
        Main.ctrlCfgAdvanced.handleMsg(msgRemaining);
        break;

      case 18://----------------------------------------------------------------------------------------------------
        if (paramArray.size() >= 3) {
          try {
            // FFFFFFFF clears the label; any other value is a hex count of seconds since the Unix
            // epoch.
            if (paramArray.get(2).equals("FFFFFFFF")) {
              Platform.runLater(() -> Main.ctrlMain.labelAdvLoggerTimestamp.setText(""));
            } else {
              // Integer.parseInt accepts hex only up to 7FFFFFFF; larger values throw
              // NumberFormatException, which is caught below and only printed.
              int timestamp = Integer.parseInt(paramArray.get(2), 16);
              // Multiplying by 1000L keeps the product in long, since int arithmetic would
              // overflow past about 2.1 million seconds; 3600 seconds becomes 3600000 ms, one hour
              // after the epoch.
              long millis = timestamp * 1000L;
              Date date = new Date(millis);
              SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
              // The instant is formatted in GMT, independent of the JVM's default time zone.
              simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
              String strTimeStamp = simpleDateFormat.format(date);
              Platform.runLater(() -> Main.ctrlMain.labelAdvLoggerTimestamp.setText(
                  resourceBundle.getString("valido_ate") + strTimeStamp));
            }
          } catch (NumberFormatException e) {
            System.out.println("CMD 18 - erro na conversao do parametro para inteiro");
          }
        }
        break;
    }
  }

  
  private static void handleLocal(ArrayList<String> paramArray) {
    if (!paramArray.isEmpty()) {
      // FFFFFFFF selects the always-allowed button and 00000000 the not-allowed one; any other
      // value is a hex epoch-seconds deadline shown in GMT. An empty list changes nothing.
      if (paramArray.get(0).equals("FFFFFFFF")) {
        Platform.runLater(() -> Main.ctrlMain.radioButtonStatLocalConnAlways.setSelected(true));
      } else if (paramArray.get(0).equals("00000000")) {
        Platform.runLater(() -> Main.ctrlMain.radioButtonStatLocalConnNot.setSelected(true));
      } else {
        try {
          int timestamp = Integer.parseInt(paramArray.get(0), 16);
          long millis = timestamp * 1000L;
          Date date = new Date(millis);
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
          simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
          String strTimeStamp = simpleDateFormat.format(date);
          Platform.runLater(() -> {
            long now = Func.Companion.currentTimestamp();
            Main.ctrlMain.radioButtonStatLocalConnUntil.setSelected(true);
            Main.ctrlMain.radioButtonStatLocalConnUntil.setText(resourceBundle.getString("conexao_local_vetticonfig_permitido_ate") + " " + strTimeStamp);
            // The deadline text turns red when Func's current timestamp is greater than the
            // received value; the comparison happens when the runnable runs, not when the answer
            // arrives.
            Main.ctrlMain.radioButtonStatLocalConnUntil.setTextFill(now > timestamp ? Color.RED : Color.BLACK);
          });
        } catch (NumberFormatException e) {
          System.out.println("LOCAL - erro na conversao do parametro para inteiro");
        }
      }
    }
  }

  
  private static void handleStat(ArrayList<String> paramArray) {
    int idx = -1;
    int statSize = paramArray.size();
    // Status type 4 is the central's own status and 6 and 7 are per-device; any other type,
    // including a non-numeric one, changes nothing. paramArray must not be empty.
    int statusType = Func.Companion.convertToInt(paramArray.get(0), -1);

    switch (statusType) {
      case 6:
      case 7:
        // The second parameter is the device index, accepted from 1 to 256; a missing one makes
        // get(1) throw.
        int devIdx = Func.Companion.convertToInt(paramArray.get(1), -1);
        if (devIdx >= 1 && devIdx <= 256) {
          RegStat regStat = new RegStat();
          int regStatIdx = -1;
          // Linear search of Func's RegStat list for the entry whose idx matches; when none
          // matches, nothing is updated and no refresh is requested.
          for (int i = 0; i < Func.Companion.getRegStatDb().size(); i++) {
            regStat = Func.Companion.getRegStatDb().get(i);
            if (regStat.getIdx() == devIdx) {
              regStatIdx = i;
              break;
            }
          }
          if (regStatIdx != -1) {
            // Reads key=value items from the last back to index 2, since indices 0 and 1 hold the
            // type and the device index. Because the order is reversed an earlier duplicate wins:
            // Bat=10 Bat=20 applies 20 and then 10, leaving 10.
            while (statSize > 2) {
              statSize = statSize - 1;
              String str = paramArray.get(statSize);
              int eqPos = str.indexOf('=');
              // eqPos > 0 skips items with no = and items that start with =, and an unknown key
              // matches no case.
              if (eqPos > 0) {
                String param  = str.substring(0, eqPos);
                String strVal = str.substring(eqPos + 1);
                switch (param) {

                  case "Tipo":
                    DevType dev_type = Func.Companion.deviceStringToType(strVal);
                    // The RegStat is rebuilt with one field replaced and written back at the same
                    // list index; regStat itself is reassigned, so later keys in the same answer
                    // build on the fields already changed.
                    regStat = new RegStat(regStat.getIdx(), dev_type, regStat.getVer(), regStat.getBat(), regStat.getLowBat(),
                                          regStat.getTamper(), regStat.getRssi(), regStat.getStat(), regStat.getSupRf());
                    Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    break;

                  case "Ver":
                    int ver = Func.Companion.deviceVersionToInt(strVal);
                    regStat = new RegStat(regStat.getIdx(), regStat.getType(), ver, regStat.getBat(), regStat.getLowBat(),
                                          regStat.getTamper(), regStat.getRssi(), regStat.getStat(), regStat.getSupRf());
                    Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    break;

                  case "Bat":
                    // -1 is convertToInt's failure value, so a non-numeric battery value, and a
                    // literal -1, leave the stored value as it was.
                    int bat = Func.Companion.convertToInt(strVal, -1);
                    if (bat != -1) {
                      regStat = new RegStat(regStat.getIdx(), regStat.getType(), regStat.getVer(), bat, regStat.getLowBat(),
                                            regStat.getTamper(), regStat.getRssi(), regStat.getStat(), regStat.getSupRf());
                      Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    }
                    break;

                  case "LowBat":
                    int lowBatVal = Func.Companion.convertToInt(strVal, -1);
                    // Flag fields accept only 0 or 1; any other number leaves the stored flag
                    // unchanged.
                    if (lowBatVal == 0 || lowBatVal == 1) {
                      regStat = new RegStat(regStat.getIdx(), regStat.getType(), regStat.getVer(), regStat.getBat(), lowBatVal == 1,
                                                           regStat.getTamper(), regStat.getRssi(), regStat.getStat(), regStat.getSupRf());
                      Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    }
                    break;

                  case "Tamper":
                    int tamper = Func.Companion.convertToInt(strVal, -1);
                    if (tamper == 0 || tamper == 1) {
                      regStat = new RegStat(regStat.getIdx(), regStat.getType(), regStat.getVer(), regStat.getBat(), regStat.getLowBat(),
                                            tamper == 1, regStat.getRssi(), regStat.getStat(), regStat.getSupRf());
                      Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    }
                    break;

                  case "RSSI":
                    int rssi = Func.Companion.convertToInt(strVal, -1);
                    if (rssi != -1) {
                      regStat = new RegStat(regStat.getIdx(), regStat.getType(), regStat.getVer(), regStat.getBat(), regStat.getLowBat(),
                                            regStat.getTamper(), rssi, regStat.getStat(), regStat.getSupRf());
                      Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    }
                    break;

                  case "Stat":
                    int stat = Func.Companion.convertToInt(strVal, -1);
                    if (stat == 0 || stat == 1) {
                      regStat = new RegStat(regStat.getIdx(), regStat.getType(), regStat.getVer(), regStat.getBat(), regStat.getLowBat(),
                                            regStat.getTamper(), regStat.getRssi(), stat == 1, regStat.getSupRf());
                      Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    }
                    break;

                  case "SupRf":
                    int supRf = Func.Companion.convertToInt(strVal, -1);
                    if (supRf == 0 || supRf == 1) {
                      regStat = new RegStat(regStat.getIdx(), regStat.getType(), regStat.getVer(), regStat.getBat(), regStat.getLowBat(),
                                            regStat.getTamper(), regStat.getRssi(), regStat.getStat(), supRf == 1);
                      Func.Companion.getRegStatDb().set(regStatIdx, regStat);
                    }
                    break;

                } // switch
              }   // if (eqPos > 0) {
            }     // while (statSize > 2) {
            // request to update all devices in list box
            Platform.runLater(() -> Main.ctrlMain.updateDevSelected());
          }       // if (regStatIdx != -1) {
        }         // if (devIdx >= 1 && devIdx <= 256) {
        break;

      case 4://------------------------------------------------------------------------------------------------------
        // central status parameters
        int gsRadioLevel = -1;
        // Stays -1 unless GSM holds a number other than 99; the combined modem label at the end is
        // built only when it was set.
        int gsmSignalLevel = -1;
        String strGsm = "";
        String strNetOper = "";
        String strNetSpeed = "";
        String strModem = "";
        // Same backward walk as for devices, but down to index 1, because central status has no
        // device index.
        while (statSize > 1) {
          statSize -= 1;
          String str = paramArray.get(statSize);
          int eqPos = str.indexOf('=');
          if (eqPos > 0) {
            String param  = str.substring(0, eqPos);
            String strVal = str.substring(eqPos + 1);
            switch (param) {
              // CID names the active connection; unrecognised text shows the triple question mark
              // text.
              case "CID":
                String strCid;
                switch (strVal) {
                  case "Wi-Fi":
                    strCid = resourceBundle.getString("conectado_via_wifi");
                    break;
                  case "ethernet":
                    strCid = resourceBundle.getString("conectado_via_ethernet");
                    break;
                  case "GPRS":
                    strCid = resourceBundle.getString("conectado_via_modem_gprs");
                    break;
                  case "NC":
                    strCid = resourceBundle.getString("nao_conectado");
                    break;
                  default:
                    strCid = resourceBundle.getString("interrogacao_tripla");
                }
                Platform.runLater(() -> Main.ctrlMain.labelStatCid.setText(strCid));
                break;

              case "GSM":
                String strGsmLabel;
                // NI means no GSM module and 99 means no signal; any other number is a signal
                // level shown through the localized format string.
                if (strVal.equals("NI")) {
                  strGsmLabel = resourceBundle.getString("nao_instalado");
                } else {
                  idx = Func.Companion.convertToInt(strVal, -1);
                  if (idx == -1) {
                    strGsmLabel = "???";
                  } else if (idx == 99) {
                    strGsmLabel = resourceBundle.getString("sem_sinal");
                  } else {
                    gsmSignalLevel = idx;
                    strGsmLabel = String.format(resourceBundle.getString("intensidade_de_sinal"), idx);
                    // strGsm keeps the formatted signal text so the operator and network
                    // generation can be appended to it later.
                    strGsm = strGsmLabel;
                  }
                }
                // Set now and possibly replaced by the combined label at the end;
                // Platform.runLater runs runnables in the order they were posted, so the combined
                // label is the one that stays.
                Platform.runLater(() -> Main.ctrlMain.labelStatModem.setText(strGsmLabel));
                break;

              case "Vdc":
                idx = Func.Companion.convertToInt(strVal, -1);
                String strVdc;
                if (idx == -1) {
                  strVdc = "???";
                } else if (idx <= 3300) {
                  strVdc = resourceBundle.getString("ausente");
                } else {
                  // The raw value is divided by 1000 and printed with one decimal, so 12500 shows
                  // 12.5 V, while values up to 3300 count as absent. String.format uses the
                  // default locale, so the decimal separator may be a comma.
                  float voltage = idx / 1000.0F;
                  strVdc = String.format("%.1f V", voltage);
                }
                Platform.runLater(() -> Main.ctrlMain.labelStatTensaoFonte.setText(strVdc));
                break;

              case "Vbat":
                idx = Func.Companion.convertToInt(strVal, -1);
                String strVbat;

                if (idx == -1) {
                  strVbat = "???";
                } else if (idx <= 3300) {
                  strVbat = resourceBundle.getString("ausente");
                } else {
                  float voltage = idx / 1000.0F;
                  strVbat = String.format("%.1f V", voltage);
                }

                Platform.runLater(() -> Main.ctrlMain.labelStatTensaoBat.setText(strVbat));
                break;

              // 0 shows OK and 1 the localized violated text; anything else shows three question
              // marks.
              case "Tamper":
                String strTamper;
                switch (strVal) {
                  case "0":
                    strTamper = "OK";
                    break;
                  case "1":
                    strTamper = resourceBundle.getString("violada");
                    break;
                  default:
                    strTamper = "???";
                    break;
                }
                Platform.runLater(() -> Main.ctrlMain.labelStatTamper.setText(strTamper));
                break;

              // For the wired siren 0 means present and 1 absent, the reverse of the tamper field
              // above.
              case "Sir":
                String strSirenRet;
                switch (strVal) {
                  case "0":
                    strSirenRet = resourceBundle.getString("presente");
                    break;
                  case "1":
                    strSirenRet = resourceBundle.getString("ausente");
                    break;
                  default:
                    strSirenRet = "???";
                    break;
                }
                Platform.runLater(() -> Main.ctrlMain.labelStatSirComFio.setText(strSirenRet));
                break;

              case "Modem":
                // Only stored here; it selects which mapping from Cops radio level to network
                // generation is used below.
                strModem = strVal;
                break;

              case "Cops":
                if (!strVal.isEmpty()) {
                  // extract the field after the 3rd comma
                  if (StringUtils.countMatches(strVal, ",") >= 3) {
                    // The radio level is the field after the third comma: in 0,0,'Oper',7 the
                    // third comma sits at index 10 and the level becomes 7, while non-numeric text
                    // leaves -1.
                    int commaPos = StringUtils.ordinalIndexOf(strVal, ",", 3);
                    if (commaPos != -1) {
                      gsRadioLevel = Func.Companion.convertToInt(strVal.substring(commaPos + 1), -1);
                    }
                  }
                  // extract operator description located between 1st and 2nd "'"
                  if (StringUtils.countMatches(strVal, "'") >= 2) {
                    // The operator is the text between the first two single quotes, Oper in the
                    // same example; fewer than two quotes leave it empty.
                    int aspPos1 = StringUtils.ordinalIndexOf(strVal, "'", 1);
                    int aspPos2 = StringUtils.ordinalIndexOf(strVal, "'", 2);
                    if (aspPos1 != -1 && aspPos2 != -1 && aspPos1 != aspPos2) {
                      strNetOper = strVal.substring(aspPos1 + 1, aspPos2);
                    }
                  }
                }
                break;
            } // switch (param) {
          } // if (eqPos > 0) {
        }   // while (statSize > 1) {

        // update GSM status string
        if (gsmSignalLevel != -1 && !strGsm.isEmpty() && !strModem.isEmpty()) {

          // The five listed modem names use one mapping from radio level to generation and every
          // other modem uses the second one.
          if (strModem.equals("UG96") || strModem.equals("BG96") || strModem.equals("BG95") ||
              strModem.equals("EG912Y") || strModem.equals("EG915U")) {
            // 7 is 4G, 0, 2 and 3 are 2G and 4 to 6 are 3G; any other level leaves the generation
            // empty.
            switch (gsRadioLevel) {
              case 7:
                strNetSpeed = "4G";
                break;

              case 0:
              case 2:
              case 3:
                strNetSpeed = "2G";
                break;

              case 4:
              case 5:
              case 6:
                strNetSpeed = "3G";
                break;
            }
          } else {
            // Here 0 is 2G and 2 is 3G; a missing level of -1 means 2G only for modems whose name
            // contains the listed text.
            switch (gsRadioLevel) {
              case 0:
                strNetSpeed = "2G";
                break;
              case 2:
                strNetSpeed = "3G";
                break;
              case -1:
                if (strModem.contains("GL865")) {
                  strNetSpeed = "2G";
                }
                break;
            }
          }

          // The final modem text joins signal, operator and generation; it is built only when GSM
          // signal and Modem were both received in this same answer.
          String strStatModem = getStatModem(strNetOper, strNetSpeed, strGsm);
          Platform.runLater(() -> Main.ctrlMain.labelStatModem.setText(strStatModem));
        }
        break;
    }
  }

  
  /**
   * Appends whichever of operator and generation are known: signal S with operator X and 4G gives
   * S (X - 4G), with only 4G it gives S (4G), and with neither just S.
   */
  private static String getStatModem(String strNetOper, String strNetSpeed, String strGsm) {
    String strModem;
    if (!strNetOper.isEmpty() && !strNetSpeed.isEmpty()) {
      strModem = strGsm + " (" + strNetOper + " - " + strNetSpeed + ")";
    } else if (!strNetOper.isEmpty()) {
      strModem = strGsm + " (" + strNetOper + ")";
    } else if (!strNetSpeed.isEmpty()) {
      strModem = strGsm + " (" + strNetSpeed + ")";
    } else {
      strModem = strGsm;
    }
    return strModem;
  }

  
  // handles PAR answers, updating the related controls
  private static void handlePar(Source rxSource, ArrayList<String> paramArray, String msgRemaining) {
    int pos1;
    int pos2;
    Date date;
    long millis;
    String strTimeStamp;
    String strVal;
    SimpleDateFormat simpleDateFormat;

    // Model and version are read once at entry so the flag checks of one answer agree, although
    // several runnables below read getVersion or Comm.version again when they run.
    Model localModel = getModel();
    int localModelOrd = getModel().ordinal();
    int localVersion = getVersion();

    // True for SMARTALARM32_V5 from version 566 (V5.66), for SMARTALARM32_V6 from 666, and for any
    // model with ordinal 7 or above, which in Model is only NOT_DEFINED; V5 at 565 gives false. It
    // picks between the siren-settings branch and the arm and disarm schedule branch, whose codes
    // overlap at C1020000.
    boolean flag_uso_lr    = ((localModelOrd ==  5) && (localVersion >= 566)) ||
                             ((localModelOrd ==  6) && (localVersion >= 666)) ||
                             (localModelOrd >=  7);

    // Same rule with thresholds one higher, 567 and 667; it only flips the meaning of the 912B0000
    // value.
    boolean flag_cfg_lr    = ((localModelOrd ==  5) && (localVersion >= 567)) ||
                             ((localModelOrd ==  6) && (localVersion >= 667)) ||
                             (localModelOrd >=  7);


    // The parameter code is the text before the first space; an answer with no space is ignored
    // entirely.
    int posSpace = msgRemaining.indexOf(" ");
    if (posSpace != -1) {
      String param = msgRemaining.substring(0, posSpace);
      try {
        long paramHex;
        // An eight-character code is read as hex and anything else as decimal: 41040000 becomes
        // 0x41040000, while 53 becomes 0x35 and lands in the PAR 35 branch. A code that fails to
        // parse is caught at the end of the method.
        if (param.length() == 8) {
          paramHex = Long.parseLong(param, 16);
        } else {
          paramHex = Long.parseLong(param);
        }

        // Code 2 carries partition states in the same p: layout that CMD 2 uses.
        if (paramHex == 0x00000002L) {
          int idxPar = msgRemaining.indexOf("p:");
          String strPartition = "      ";
          if (idxPar != -1) {
            strPartition = msgRemaining.substring(idxPar + 2, idxPar + 8);
          }

          String strP1 = getPartString(strPartition.charAt(0));
          String strP2 = getPartString(strPartition.charAt(1));
          String strP3 = getPartString(strPartition.charAt(2));
          String strP4 = getPartString(strPartition.charAt(3));
          String strP5 = getPartString(strPartition.charAt(4));
          String strP6 = getPartString(strPartition.charAt(5));
          Platform.runLater(() -> {
            Main.ctrlMain.lblStatP1.setText(strP1);
            Main.ctrlMain.lblStatP2.setText(strP2);
            Main.ctrlMain.lblStatP3.setText(strP3);
            Main.ctrlMain.lblStatP4.setText(strP4);
            Main.ctrlMain.lblStatP5.setText(strP5);
            Main.ctrlMain.lblStatP6.setText(strP6);
          });
        }

        //---------------------------------------------------------------------------------------------------------- PAR 41040000
        if (paramHex == 0x41040000L && paramArray.size() >= 2) {
          try {
            // The logger-local radio button is read directly on the receiving thread; when it is
            // selected, or the value is FFFFFFFF, the expiry label is cleared.
            if (paramArray.get(1).equals("FFFFFFFF") || Main.ctrlMain.radioButtonAdvLoggerLocal.isSelected()) {
              Platform.runLater(() -> Main.ctrlMain.labelAdvLoggerTimestamp.setText(""));
            } else {
              // The value is hex epoch seconds, formatted in GMT exactly as for CMD 18.
              int localTimeStamp = Integer.parseInt(paramArray.get(1), 16);
              millis = localTimeStamp * 1000L;
              date = new Date(millis);
              simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
              simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
              strTimeStamp = simpleDateFormat.format(date);
              Platform.runLater(() -> Main.ctrlMain.labelAdvLoggerTimestamp.setText(resourceBundle.getString("valido_ate") + strTimeStamp));
            }
          } catch (NumberFormatException e) {
            System.out.printf("PAR %08X - erro na conversao do parametro para inteiro\r\n", paramHex);
          }
        } // PAR 41040000

        //---------------------------------------------------------------------------------------------------------- PAR 35 e PAR E1010000
        if (paramHex == 0x00000035L || paramHex == 0xE1010000L) {
          // indexOf from posSpace finds posSpace itself, so posQuote + 1 is the first character
          // after the code and the value is all remaining text; the same pattern repeats in most
          // branches below.
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            // Only four- or six-character values are shown; a six-character one loses its first
            // and last characters, so a quoted "abcd" becomes abcd.
            if (strVal.length() == 4 || strVal.length() == 6) {
              if (strVal.length() == 6) {
                strVal = strVal.substring(1, 5);
              }

              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlAlarm.editIdPsw.setText(finalStrVal));
            }
          }
        } // PAR 35 / PAR E1010000

        //---------------------------------------------------------------------------------------------------------- PAR 36 / PAR A1010000
        if (paramHex == 0x00000036L || paramHex == 0xA1010000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              // A non-numeric value is only printed and the field keeps its previous text.
              int idx = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlAlarm.editAlarmNumRings.setText(String.valueOf(idx)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\r\n", paramHex);
            }
          }
        } // PAR 36 / PAR A1010000

        //---------------------------------------------------------------------------------------------------------- PAR 37 / PAR A1020000
        if (paramHex == 0x00000037L || paramHex == 0xA1020000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              // 1 to 4 select the silent, buzzer, siren and both buttons; any other number leaves
              // the buttons as they are.
              int modoArme = Integer.parseInt(strVal);
              Platform.runLater(() -> {
                if (modoArme == 1) {
                  Main.ctrlAlarm.rbAlarmModoArmeSilencioso.setSelected(true);
                } else if (modoArme == 2) {
                  Main.ctrlAlarm.rbAlarmModoArmeBuzzer.setSelected(true);
                } else if (modoArme == 3) {
                  Main.ctrlAlarm.rbAlarmModoArmeSirene.setSelected(true);
                } else if (modoArme == 4) {
                  Main.ctrlAlarm.rbAlarmModoArmeAmbos.setSelected(true);
                }
              });
            } catch (NumberFormatException e) {
              System.out.println("PAR 67 - erro na extracao do parametro");
            }
          }
        } // PAR 37 / PAR A1020000

        //---------------------------------------------------------------------------------------------------------- PAR A1140000
        if (paramHex == 0xA1140000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              // Same 1 to 4 mapping, applied to the stay arming buttons.
              int modoStayArme = Integer.parseInt(strVal);
              Platform.runLater(() -> {
                if (modoStayArme == 1) {
                  Main.ctrlAlarm.rbAlarmModoArmeStaySilencioso.setSelected(true);
                } else if (modoStayArme == 2) {
                  Main.ctrlAlarm.rbAlarmModoArmeStayBuzzer.setSelected(true);
                } else if (modoStayArme == 3) {
                  Main.ctrlAlarm.rbAlarmModoArmeStaySirene.setSelected(true);
                } else if (modoStayArme == 4) {
                  Main.ctrlAlarm.rbAlarmModoArmeStayAmbos.setSelected(true);
                }
              });
            } catch (NumberFormatException e) {
              System.out.println("PAR A114 - erro na extracao do parametro");
            }
          }
        } // PAR A1140000

        //---------------------------------------------------------------------------------------------------------- PAR 38 e PAR A1030000
        if (paramHex == 0x00000038L || paramHex == 0xA1030000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int typePanic = Integer.parseInt(strVal);
              Platform.runLater(() -> {
                // Computed when the runnable runs, from the model captured at entry and the
                // version read at that moment, with thresholds 561 for V5 and 661 for V6; while it
                // holds, type 3 selects the siren button instead of the both button.
                boolean flag_panico_rem_sirene = ((localModel.ordinal() == 5) && (Comm.version >= 561)) ||
                    ((localModel.ordinal() == 6) && (Comm.version >= 661)) ||
                    (localModel.ordinal() >= 7);
                if (typePanic == 1) {
                  Main.ctrlAlarm.rbAlarmModoPanSir.setSelected(true);
                } else if (typePanic == 2) {
                  Main.ctrlAlarm.rbAlarmModoPanDiscOuSilencioso.setSelected(true);
                } else if (typePanic == 3) {
                  if (flag_panico_rem_sirene) {
                    Main.ctrlAlarm.rbAlarmModoPanSir.setSelected(true);
                  } else {
                    Main.ctrlAlarm.rbAlarmModoPanAmbas.setSelected(true);
                  }
                }
              });
            } catch (NumberFormatException e) {
              System.out.println("PAR 67 - erro na extracao do parametro");
            }
          }
        } // PAR 38 / PAR A1030000

        //---------------------------------------------------------------------------------------------------------- PAR A1160000
        if (paramHex == 0xA1160000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int typePanic = Integer.parseInt(strVal);
              Platform.runLater(() -> {
                // 1 to 4 pick the four panic-button time options; other values select none.
                switch (typePanic) {
                  case 1:
                    Main.ctrlAlarm.radioButtonAlarmTempoBotaoPanico1.setSelected(true);
                    break;

                  case 2:
                    Main.ctrlAlarm.radioButtonAlarmTempoBotaoPanico2.setSelected(true);
                    break;

                  case 3:
                    Main.ctrlAlarm.radioButtonAlarmTempoBotaoPanico3.setSelected(true);
                    break;

                  case 4:
                    Main.ctrlAlarm.radioButtonAlarmTempoBotaoPanico4.setSelected(true);
                    break;
                }
              });
            } catch (NumberFormatException e) {
              System.out.println("PAR A1160000 - erro na extracao do parametro");
            }
          }
        } // PAR A1160000

        //---------------------------------------------------------------------------------------------------------- PAR 39 / PAR A1040000
        if (paramHex == 0x00000039L || paramHex == 0xA1040000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoRearmeAuto = Integer.parseInt(strVal);
              // PAR 39 and A1040000 both fill the partition 1 auto-rearm field, the same field
              // that B10C0000 fills.
              Platform.runLater(() -> Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP1.setText(Integer.toString(tempoRearmeAuto)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 39 / PAR A1040000

        //---------------------------------------------------------------------------------------------------------- PAR 3A / PAR A1050000
        if (paramHex == 0x0000003AL || paramHex == 0xA1050000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoEntradaSaida = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlAlarm.textFieldAlarmTempoEntradaSaida.setText(Integer.toString(tempoEntradaSaida)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 3A / PAR A1050000

        //---------------------------------------------------------------------------------------------------------- PAR 3C / PAR A1060000
        if (paramHex == 0x0000003CL || paramHex == 0xA1060000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoPareamento = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlAlarm.editAlarmTempoPareamento.setText(Integer.toString(tempoPareamento)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        }// PAR 3C / PAR A1060000

        //---------------------------------------------------------------------------------------------------------- PAR 3F e PAR 91030000
        if (paramHex == 0x0000003FL || paramHex == 0x91030000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagPorta = Integer.parseInt(strVal);
              // Values other than 0 or 1 are ignored, here and in the other flag branches that
              // follow.
              if (flagPorta == 0 || flagPorta == 1) {
                boolean state = (flagPorta == 1);
                Platform.runLater(() -> Main.ctrlAlarm.cbAlarmTeclasInferiores.setSelected(state));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 63 - erro na extracao do parametro");
            }
          }
        } // PAR 3F / PAR 91030000

        //---------------------------------------------------------------------------------------------------------- PAR 91130000
        if (paramHex == 0x91130000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagSir = Integer.parseInt(strVal);
              if (flagSir == 0 || flagSir == 1) {
                // Inverted: 1 clears the monitor checkbox and 0 checks it.
                boolean state = !(flagSir == 1);
                Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmMonitorarSireneComFio.setSelected(state));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91130000 - erro na extracao do parametro");
            }
          }
        } // PAR 91130000

        //---------------------------------------------------------------------------------------------------------- PAR 91140000
        if (paramHex == 0x91140000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagBuzzerSir = Integer.parseInt(strVal);
              if (flagBuzzerSir == 0 || flagBuzzerSir == 1) {
                Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmBuzzerSireneComFio.setSelected(flagBuzzerSir == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR " + paramHex + " - erro na extracao do parametro");
            }
          }
        } // PAR 91140000

        //---------------------------------------------------------------------------------------------------------- PAR 91150000
        if (paramHex == 0x91150000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagBuzzTamper = Integer.parseInt(strVal);
              if (flagBuzzTamper == 0 || flagBuzzTamper == 1) {
                Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmBuzzerTamper.setSelected(flagBuzzTamper == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR " + paramHex + " - erro na extracao do parametro");
            }
          }
        } // PAR 91150000

        //---------------------------------------------------------------------------------------------------------- PAR 91160000
        if (paramHex == 0x91160000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagBuzzQueda = Integer.parseInt(strVal);

              if (flagBuzzQueda == 0 || flagBuzzQueda == 1) {
                Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmBuzzerQuedaEnergia.setSelected(flagBuzzQueda == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR " + paramHex + " - erro na extracao do parametro");
            }
          }
        } // PAR 91160000

        //---------------------------------------------------------------------------------------------------------- PAR 91170000
        if (paramHex == 0x91170000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagSupRf = Integer.parseInt(strVal);
              if (flagSupRf == 0 || flagSupRf == 1) {
                Platform.runLater(() -> {
                  // The version is read when the runnable runs; from 515 on the value drives a
                  // pair of radio buttons, below it a single checkbox with the inverted sense.
                  if (getVersion() >= 515) {
                    Main.ctrlSuperv.radioButtonAlarmSupRfComumDes.setSelected(flagSupRf != 1);
                    Main.ctrlSuperv.radioButtonAlarmSupRfComumAtivada.setSelected(flagSupRf == 1);
                  } else {
                    Main.ctrlSuperv.checkBoxAlarmAvariaSomenteLr.setSelected(flagSupRf != 1);
                  }
                });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91170000 - erro na extracao do parametro");
            }
          }
        } // PAR 91170000

        //---------------------------------------------------------------------------------------------------------- PAR 91180000
        if (paramHex == 0x91180000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagSomenteLr = Integer.parseInt(strVal);
              if (flagSomenteLr == 0 || flagSomenteLr == 1) {
                // Here 1 checks the box directly, unlike the inverted flags nearby.
                Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmTamper24Horas.setSelected(flagSomenteLr == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91180000 - erro na extracao do parametro");
            }
          }
        } // PAR 91180000

        //---------------------------------------------------------------------------------------------------------- PAR 91190000
        if (paramHex == 0x91190000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagBuzzTxPerRec = Integer.parseInt(strVal);
              if (flagBuzzTxPerRec == 0 || flagBuzzTxPerRec == 1) {
                Platform.runLater(() -> {

                });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91190000 - erro na extracao do parametro");
            }
          }
        } // PAR 91190000

        //---------------------------------------------------------------------------------------------------------- PAR 911A0000
        if (paramHex == 0x911A0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagRelTx = Integer.parseInt(strVal);
              if (flagRelTx == 0 || flagRelTx == 1) {
                // Inverted: 0 checks the box and 1 clears it.
                Platform.runLater(() -> Main.ctrlMain.checkBoxCidEventoOnOffPgm.setSelected(flagRelTx == 0));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 911A0000 - erro na extracao do parametro");
            }
          }
        } // PAR 911A0000

        //---------------------------------------------------------------------------------------------------------- PAR 911F0000
        if (paramHex == 0x911F0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagValue = Integer.parseInt(strVal);
              if (flagValue == 0 || flagValue == 1) {
                Platform.runLater(() -> Main.ctrlMain.checkBoxCidForcedDtmfDial.setSelected(flagValue == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 911F0000 - erro na extracao do parametro");
            }
          }
        } // PAR 911F0000

        //---------------------------------------------------------------------------------------------------------- PAR 91200000
        if (paramHex == 0x91200000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagKeyboard = Integer.parseInt(strVal);
              if (flagKeyboard == 0 || flagKeyboard == 1) {
                Platform.runLater(() -> Main.ctrlSuperv.checkboxAlarmTecladoInstalado.setSelected(flagKeyboard == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91200000 - erro na extracao do parametro");
            }
          }
        } // PAR 91200000

        //---------------------------------------------------------------------------------------------------------- PAR 91210000
        if (paramHex == 0x91210000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagTxMon = Integer.parseInt(strVal);
              if (flagTxMon == 0 || flagTxMon == 1) {
                Platform.runLater(() -> Main.ctrlMain.checkBoxCidEventoSupervisaoPgm.setSelected(flagTxMon == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91210000 - erro na extracao do parametro");
            }
          }
        } // PAR 91210000

        //---------------------------------------------------------------------------------------------------------- PAR 91220000
        if (paramHex == 0x91220000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagIpv6 = Integer.parseInt(strVal);
              if (flagIpv6 == 0 || flagIpv6 == 1) {
                Platform.runLater(() -> Main.ctrlMain.checkBoxAdvGsmIpv6.setSelected(flagIpv6 == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91220000 - erro na extracao do parametro");
            }
          }
        } // PAR 91220000

        //---------------------------------------------------------------------------------------------------------- PAR 91230000
        if (paramHex == 0x91230000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagPswCi3 = Integer.parseInt(strVal);
              if (flagPswCi3 == 0 || flagPswCi3 == 1) {
                Platform.runLater(() -> Main.ctrlMain.checkBoxAdvPreservarSenha.setSelected(flagPswCi3 == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91230000 - erro na extracao do parametro");
            }
          }
        } // PAR 91230000

        //---------------------------------------------------------------------------------------------------------- PAR 91240000
        if (paramHex == 0x91240000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagDepuraCi = Integer.parseInt(strVal);
              if (flagDepuraCi == 0 || flagDepuraCi == 1) {
                Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmBuzzerBateriaAusente.setSelected(flagDepuraCi == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR " + paramHex + " - erro na extracao do parametro");
            }
          }
        } // PAR 91240000

        //---------------------------------------------------------------------------------------------------------- PAR 91250000
        if (paramHex == 0x91250000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagBlocked = Integer.parseInt(strVal);
              if (flagBlocked == 0 || flagBlocked == 1) {
                // Inverted: 0 checks the allowed box and 1 clears it.
                Platform.runLater(() -> Main.ctrlMain.checkBoxAdvAppConnectionAllowed.setSelected(flagBlocked == 0));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 91250000 - erro na extracao do parametro");
            }
          }
        } // PAR 91250000

        //---------------------------------------------------------------------------------------------------------- PAR 91260000
        if (paramHex == 0x91260000L && paramArray.size() >= 2) {
          // From here many branches take the value from paramArray index 1 instead of cutting the
          // raw text; they need at least two parameters and treat non-numeric input as -1, which
          // the 0-or-1 test then rejects.
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            // 0 checks this box and 1 clears it.
            Platform.runLater(() -> Main.ctrlAlarm.checkBoxTecladoBeepsTempoSaida.setSelected(idx == 0));
          }
        } // PAR 91260000

        //---------------------------------------------------------------------------------------------------------- PAR 91270000
        if (paramHex == 0x91270000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlAlarm.checkBoxTecladoPgmExigeSenha.setSelected(idx == 1));
          }
        } // PAR 91270000

        //---------------------------------------------------------------------------------------------------------- PAR 91280000
        if (paramHex == 0x91280000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlAlarm.checkBoxTecladoPanicoExigeSenha.setSelected(idx == 1));
          }
        } // PAR 91280000

        //---------------------------------------------------------------------------------------------------------- PAR 91290000
        if (paramHex == 0x91290000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlAlarm.checkBoxTecladoArmeExigeSenha.setSelected(idx == 0));
          }
        } // PAR 91290000

        //---------------------------------------------------------------------------------------------------------- PAR 912A0000
        if (paramHex == 0x912A0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlSuperv.checkBoxEventTxSensorLowBat.setSelected(idx == 1));
          }
        } // PAR 912A0000

        //---------------------------------------------------------------------------------------------------------- PAR 912B0000
        if (paramHex == 0x912B0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            // Where flag_cfg_lr holds the stored value has the opposite meaning, so 0 checks the
            // box there and 1 checks it on older firmware.
            if (flag_cfg_lr) {
              Platform.runLater(() -> Main.ctrlSuperv.checkBoxEventTxSensorMissing.setSelected(idx == 0));
            } else {
              Platform.runLater(() -> Main.ctrlSuperv.checkBoxEventTxSensorMissing.setSelected(idx == 1));
            }
          }
        } // PAR 912B0000

        //---------------------------------------------------------------------------------------------------------- PAR 912C0000
        if (paramHex == 0x912C0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlSuperv.checkBoxEventTxSensorInhibited.setSelected(idx == 0));
          }
        } // PAR 912C0000

        //---------------------------------------------------------------------------------------------------------- PAR 912D0000
        if (paramHex == 0x912D0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlSuperv.checkBoxEventTxVariableSchedule.setSelected(idx == 0));
          }
        } // PAR 912D0000

        //---------------------------------------------------------------------------------------------------------- PAR 912E0000
        if (paramHex == 0x912E0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlAlarm.checkBoxAutoBypass.setSelected(idx == 1));
          }
        } // PAR 912E0000

        //---------------------------------------------------------------------------------------------------------- PAR 6101
        if (paramHex == 0x61010000L) {
          // Parses the answer the same way extractCentralDataFromPar6101 does; the results are
          // copied into final locals so the runnable can capture them.
          boolean localFlagOk = false;
          String localStrMac = "";
          String localStrAddr = "";
          String localStrMod = "";
          String localStrVer = "";
          String localStrModVer = "";
          String localStrName = "";

          // remove the parameter code from the string
          String strMacToParse = StringUtils.substringAfter(msgRemaining, " ");

          if (!strMacToParse.isEmpty()) {
            pos1 = StringUtils.indexOf(strMacToParse, ":");
            if (pos1 != -1) {
              localFlagOk = true;
              localStrMod = StringUtils.substring(strMacToParse, 0, pos1);
              localStrMac = StringUtils.substring(strMacToParse, pos1 + 2, pos1 + 19);
              strVal = strMacToParse.substring(pos1 + 22, pos1 + 28);
              localStrModVer = localStrMod + "  -  " + strVal;
              localStrAddr = "0.0.0.0";
              localStrName = "";
              localStrVer = StringUtils.replace(strVal, " ", "");
            }
          }

          final boolean flagOk = localFlagOk;
          final String strMod = localStrMod;
          final String strVer = localStrVer;
          final String strMod_Ver = localStrModVer;
          final String strNome = localStrName;
          final String strMac = localStrMac;
          final String strAddr = localStrAddr;
          if (flagOk) {
            // Only a TCP answer updates the header; a UDP one is parsed and then dropped.
            if (rxSource == Source.TCP) {
              Platform.runLater(() -> {
                Main.ctrlMain.labelMac.setText(resourceBundle.getString("mac") + strMac);
                if (strAddr.equals("0.0.0.0")) {
                  Main.ctrlMain.labelIp.setText(resourceBundle.getString("conexao_remota"));
                } else {
                  Main.ctrlMain.labelIp.setText(resourceBundle.getString("ip") + strAddr);
                }
                Main.ctrlMain.labelModVer.setText(strMod_Ver);
                Main.ctrlMain.labelName.setText(strNome);
                Comm.setModelVer(strMod, strVer);
                Main.ctrlTcpDialog.updateStatus(resourceBundle.getString("conectado"), CtrlTcpDialog.Action.CONNECTED);
                // Queues the name request E1020000 and then INFO and BDS; the name answer is shown
                // by the PAR 64 and E1020000 branch further down.
                Comm.cmd(Action.TX, "PAR E1020000", AppCfg.getTimeoutTcpAsInteger());
                Comm.cmd(Action.TX, "INFO", AppCfg.getTimeoutTcpAsInteger());
                Comm.cmd(Action.TX, "BDS", AppCfg.getTimeoutTcpAsInteger());
              });
            }
          }
        } // PAR 6101

        //---------------------------------------------------------------------------------------------------------- PAR 610A0000
        if (paramHex == 0x610A0000L) {
          // The value is the text between the first space-quote pair and the next double quote; a
          // missing quote leaves the field unchanged.
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('\"', pos1);
            if (pos2 != -1) {
              String strIpv6Raw = msgRemaining.substring(pos1, pos2);
              Platform.runLater(() -> {
                // convert 16 dotted decimal bytes into IPv6 notation
                String strIpv6 = "";
                // Sixteen decimal byte values are packed in pairs into eight 16-bit groups, each
                // printed in lowercase hex without leading zeros and without :: shortening; bytes
                // 32 and 1 give 32*256+1 = 8193, printed as 2001. Any other count shows the raw
                // text, and each part must be a decimal number for parseInt.
                String[] strBytes = strIpv6Raw.split("\\.");
                if (strBytes.length == 16) {
                  ArrayList<Integer> byteList = new ArrayList<>();
                  for (String strByte : strBytes) {
                    byteList.add(Integer.parseInt(strByte));
                  }
                  ArrayList<Integer> wordList = new ArrayList<>();
                  for (int i = 0; i < 16; i += 2) {
                    wordList.add(byteList.get(i) * 256 + byteList.get(i + 1));
                  }
                  for (int i = 0; i < 8; i++) {
                    strIpv6 = String.format("%s%x", strIpv6, wordList.get(i));
                    if (i < 7) {
                      strIpv6 = strIpv6 + ":";
                    }
                  }
                } else {
                  strIpv6 = strIpv6Raw;
                }
                Main.ctrlMain.textFieldAdvGsmIpv6Addr.setText(strIpv6);
              });
            }
          }
        } // PAR 610A0000

        //---------------------------------------------------------------------------------------------------------- PAR 610B0000
        if (paramHex == 0x610B0000L) {
          // Keys are matched by prefix in any order from index 1; unknown items are skipped and a
          // repeated key sets its field again.
          for (int i = 1; i < paramArray.size(); i++) {
            if (paramArray.get(i).startsWith("STIP=")) {
              String strWifiVal = paramArray.get(i).substring(5);
              Platform.runLater(() -> Main.ctrlMain.textFieldWifiStIp.setText(strWifiVal));
            } else if (paramArray.get(i).startsWith("STMAC=")) {
              String strWifiVal = paramArray.get(i).substring(6);
              Platform.runLater(() -> Main.ctrlMain.textFieldWifiStMac.setText(strWifiVal));
            } else if (paramArray.get(i).startsWith("APIP=")) {
              String strWifiVal = paramArray.get(i).substring(5);
              Platform.runLater(() -> Main.ctrlMain.textFieldWifiApIp.setText(strWifiVal));
            } else if (paramArray.get(i).startsWith("APMAC=")) {
              String strWifiVal = paramArray.get(i).substring(6);
              Platform.runLater(() -> Main.ctrlMain.textFieldWifiApMac.setText(strWifiVal));
            }
          }
        } // PAR 610B0000

        //---------------------------------------------------------------------------------------------------------- PAR 610C0000
        if (paramHex == 0x610C0000L && paramArray.size() >= 2) {
          // The second parameter goes to the user controller's status handler.
          Platform.runLater(() -> Main.ctrlUser.handleStatus(paramArray.get(1)));
        } // PAR 610C0000

        //---------------------------------------------------------------------------------------------------------- PAR E10F0000
        if (paramHex == 0xE10F0000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              // The quoted value is shown without its quotes; a missing closing quote leaves the
              // field unchanged.
              Platform.runLater(() -> Main.ctrlMain.textFieldAdvGsmIpv6Url.setText(finalStrVal));
            }
          }
        } // PAR E10F0000

        //---------------------------------------------------------------------------------------------------------- PAR E1100000
        if (paramHex == 0xE1100000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.textFieldAdvEmpresa.setText(finalStrVal));
            }
          }
        } // PAR E1100000
        
        //---------------------------------------------------------------------------------------------------------- PAR E1110000
        if (paramHex == 0xE1110000L && paramArray.size() >= 2) {
          // Uses the split parameter, whose quotes splitMsgParameters has already removed.
          Platform.runLater(() -> Main.ctrlAlarm.textFieldTecladoSenhaCoacao.setText(paramArray.get(1)));
        }// PAR E1110000
        
        //---------------------------------------------------------------------------------------------------------- PAR 41 / PAR A1090000
        if (paramHex == 0x00000041L || paramHex == 0xA1090000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoSirene = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlAlarm.editAlarmTempoSirene.setText(Integer.toString(tempoSirene)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 41 / PAR A1090000

        //---------------------------------------------------------------------------------------------------------- PAR A10F0000
        if (paramHex == 0xA10F0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int maxCiclosArmado = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlAlarm.editAlarmMaxCiclos.setText(Integer.toString(maxCiclosArmado)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A10F0000

        //---------------------------------------------------------------------------------------------------------- PAR 42 / PAR A1070000
        if (paramHex == 0x00000042L || paramHex == 0xA1070000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int idxCid = Integer.parseInt(strVal);
              // Only 1 to 6 select a priority button; other numbers are ignored.
              if (idxCid >= 1 && idxCid <= 6) {
                Platform.runLater(() -> {
                  switch (idxCid) {
                    case 1:
                      Main.ctrlMain.rbCidPriCon1.setSelected(true);
                      break;

                    case 2:
                      Main.ctrlMain.rbCidPriCon2.setSelected(true);
                      break;

                    case 3:
                      Main.ctrlMain.rbCidPriCon3.setSelected(true);
                      break;

                    case 4:
                      Main.ctrlMain.rbCidPriCon4.setSelected(true);
                      break;

                    case 5:
                      Main.ctrlMain.rbCidPriCon5.setSelected(true);
                      break;

                    case 6:
                      Main.ctrlMain.rbCidPriCon6.setSelected(true);
                      break;
                  }
                });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 66 - erro na extracao do parametro");
            }
          }
        } // PAR 42 / PAR A1070000

        //---------------------------------------------------------------------------------------------------------- PAR 43 / PAR A1080000
        if (paramHex == 0x00000043L || paramHex == 0xA1080000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int snifferMode = Integer.parseInt(strVal);
              Platform.runLater(() -> {
                // 123, 124 and 125 pick the three sniffer and database modes; every other number,
                // 0 included, selects off.
                switch (snifferMode) {
                  case 123://---------------------------------------------------------- sniffer only
                    Main.ctrlMain.rbAdvSnifferOnly.setSelected(true);
                    break;

                  case 124://---------------------------------------------------------- sniffer plus cid
                    Main.ctrlMain.rbAdvSnifferPlusCid.setSelected(true);
                    break;

                  case 125://---------------------------------------------------------- database only
                    Main.ctrlMain.rbAdvDatabaseOnly.setSelected(true);
                    break;

                  default://----------------------------------------------------------- OFF
                    Main.ctrlMain.rbAdvSnifferOff.setSelected(true);
                    break;
                }
              });
            } catch (NumberFormatException e) {
              System.out.println("PAR 67 - erro na extracao do parametro");
            }
          }
        } // PAR 43 / PAR A1080000

        //---------------------------------------------------------------------------------------------------------- PAR 44 / PAR 91050000
        if (paramHex == 0x00000044L || paramHex == 0x91050000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int useBetaTest = Integer.parseInt(strVal);
              if (useBetaTest == 0 || useBetaTest == 1) {
                Platform.runLater(() -> Main.ctrlMain.checkBoxAdvBetaTest.setSelected(useBetaTest == 1));
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 44 / PAR 91050000

        //---------------------------------------------------------------------------------------------------------- PAR 910B0000
        if (paramHex == 0x910B0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagAutoUpdate = Integer.parseInt(strVal);
              if (flagAutoUpdate == 0 || flagAutoUpdate == 1) {
                Platform.runLater(() -> {
                  // Inverted: 1 clears the clock auto-update box, and then its action handler runs
                  // so the controls that depend on it follow.
                  Main.ctrlClockSet.checkBoxAutoUpdate.setSelected(!(flagAutoUpdate == 1));
                  Main.ctrlClockSet.actionCheckBoxAutoUpdate();
                });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 910B0000 - erro na extracao do parametro");
            }
          }
        } // PAR 910B0000

        //---------------------------------------------------------------------------------------------------------- PAR 910C0000
        if (paramHex == 0x910C0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int horarioVerao = Integer.parseInt(strVal);
              if (horarioVerao == 0 || horarioVerao == 1) {
                Platform.runLater(() -> Main.ctrlClockSet.checkBoxDst.setSelected(horarioVerao == 1));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 910C0000 - erro na extracao do parametro");
            }
          }
        } // PAR 910C0000

        //---------------------------------------------------------------------------------------------------------- PAR 91100000
        if (paramHex == 0x91100000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int autoUpdateFirmware = Integer.parseInt(strVal);
              if (autoUpdateFirmware == 0 || autoUpdateFirmware == 1) {
                // autoUpdateFirmware = 1 -> AUTO UPDATE DISABLED
                Platform.runLater(() -> Main.ctrlMain.checkBoxAdvAutoUpdate.setSelected(autoUpdateFirmware == 0));
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 91100000

        //---------------------------------------------------------------------------------------------------------- PAR 91110000
        if (paramHex == 0x91110000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int ssidVisible = Integer.parseInt(strVal);
              if (ssidVisible == 0 || ssidVisible == 1) {
                // ssidVisible: 0=enabled 1=disabled
                Platform.runLater(() -> Main.ctrlMain.cbWifiApSsidVisible.setSelected(ssidVisible == 0));
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 91110000

        //---------------------------------------------------------------------------------------------------------- PAR 91120000
        if (paramHex == 0x91120000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int sensorNormal = Integer.parseInt(strVal);
              if (sensorNormal == 0 || sensorNormal == 1) {
                Platform.runLater(
                    () -> {
                      // 0 selects rbAlarmPadraoSensorFechado and 1 selects
                      // rbAlarmPadraoSensorAberto.
                      if (sensorNormal == 0) {
                        Main.ctrlAlarm.rbAlarmPadraoSensorFechado.setSelected(true);
                      } else {
                        Main.ctrlAlarm.rbAlarmPadraoSensorAberto.setSelected(true);
                      }
                    });
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 91120000

        //---------------------------------------------------------------------------------------------------------- PAR 911B0000
        if (paramHex == 0x911B0000L && paramArray.size() >= 2) {
          // 0 selects the local logger button and 1 the remote one; both buttons are set so
          // exactly one stays on.
          int loggerMode = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (loggerMode == 0 || loggerMode == 1) {
            Platform.runLater(
                () -> {
                  Main.ctrlMain.radioButtonAdvLoggerLocal.setSelected(loggerMode == 0);
                  Main.ctrlMain.radioButtonAdvLoggerRemote.setSelected(loggerMode == 1);
                });
          }
        } // PAR 911B0000

        //---------------------------------------------------------------------------------------------------------- PAR 911C0000
        if (paramHex == 0x911C0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> {
              Main.ctrlSuperv.checkBoxAlarmTamperSensEnabled.setSelected(idx == 1);
              Main.ctrlSuperv.checkBoxAlarmTamperSensEnabled.setSelected(idx == 0);
            });
          }
        } // PAR 911C0000

        //---------------------------------------------------------------------------------------------------------- PAR 911D0000
        if (paramHex == 0x911D0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmBuzzerTempoEntrada.setSelected(idx == 1));
          }
        } // PAR 911D0000

        //---------------------------------------------------------------------------------------------------------- PAR 911E0000
        if (paramHex == 0x911E0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx == 0 || idx == 1) {
            Platform.runLater(() -> Main.ctrlSuperv.checkBoxAlarmSireneTempoEntrada.setSelected(idx == 1));
          }
        } // PAR 911E0000

        //---------------------------------------------------------------------------------------------------------- PAR A1100000
        if (paramHex == 0xA1100000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int intervaloKeepAlive = Integer.parseInt(strVal);
              // Values 1 to 6 map in order onto the six buttons whose names end in 1, 2, 4, 8, 12
              // and 24, so value 3 selects the one ending in 4.
              if (intervaloKeepAlive >= 1 && intervaloKeepAlive <= 6) {
                Platform.runLater(() -> {
                  Main.ctrlSuperv.radioButtonAlarmSinalVidaLr1.setSelected(intervaloKeepAlive == 1);
                  Main.ctrlSuperv.radioButtonAlarmSinalVidaLr2.setSelected(intervaloKeepAlive == 2);
                  Main.ctrlSuperv.radioButtonAlarmSinalVidaLr4.setSelected(intervaloKeepAlive == 3);
                  Main.ctrlSuperv.radioButtonAlarmSinalVidaLr8.setSelected(intervaloKeepAlive == 4);
                  Main.ctrlSuperv.radioButtonAlarmSinalVidaLr12.setSelected(intervaloKeepAlive == 5);
                  Main.ctrlSuperv.radioButtonAlarmSinalVidaLr24.setSelected(intervaloKeepAlive == 6);
                });
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A1100000

        //---------------------------------------------------------------------------------------------------------- PAR A1110000
        if (paramHex == 0xA1110000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int armeForcado = Integer.parseInt(strVal);
              // 1 clears the checkbox and empties the field; 2 to 10 check it and show the number.
              if (armeForcado >= 1 && armeForcado <= 10) {
                Platform.runLater(() -> {
                  if (armeForcado == 1) {
                    Main.ctrlAlarm.checkBoxAlarmArmeForcado.setSelected(false);
                    Main.ctrlAlarm.textFieldAlarmArmeForcado.setText("");
                  } else {
                    Main.ctrlAlarm.checkBoxAlarmArmeForcado.setSelected(true);
                    Main.ctrlAlarm.textFieldAlarmArmeForcado.setText(Integer.toString(armeForcado));
                  }
                });
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A1110000

        //---------------------------------------------------------------------------------------------------------- PAR A1120000
        if (paramHex == 0xA1120000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvLoggerMaxDays.setText(Integer.toString(idx)));
          }
        } // PAR A1120000

        //---------------------------------------------------------------------------------------------------------- PAR A1130000
        if (paramHex == 0xA1130000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          // 1 to 6 map in order onto the buttons ending in 0, 15, 30, 60, 120 and 240.
          if (idx >= 1 && idx <= 6) {
            Platform.runLater(() -> {
              Main.ctrlAlarm.radioButtonAlarmPresencaLr0.setSelected(idx == 1);
              Main.ctrlAlarm.radioButtonAlarmPresencaLr15.setSelected(idx == 2);
              Main.ctrlAlarm.radioButtonAlarmPresencaLr30.setSelected(idx == 3);
              Main.ctrlAlarm.radioButtonAlarmPresencaLr60.setSelected(idx == 4);
              Main.ctrlAlarm.radioButtonAlarmPresencaLr120.setSelected(idx == 5);
              Main.ctrlAlarm.radioButtonAlarmPresencaLr240.setSelected(idx == 6);
            });
          }
        } // PAR A1130000

        //---------------------------------------------------------------------------------------------------------- PAR A1150000
        if (paramHex == 0xA1150000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlSuperv.textFieldAlarmTecladoKeepAlive.setText(Integer.toString(idx)));
          }
        } // PAR A1150000

        //---------------------------------------------------------------------------------------------------------- PAR A1170000
        if (paramHex == 0xA1170000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> {
                  // The value is a bitmask with bit 0 for partition 1 up to bit 5 for partition 6:
                  // 5, binary 101, checks partitions 1 and 3.
                  Main.ctrlPartitions.checkBoxAlarmSirComFioPart1.setSelected((idx & 0x01) != 0);
                  Main.ctrlPartitions.checkBoxAlarmSirComFioPart2.setSelected((idx & 0x02) != 0);
                  Main.ctrlPartitions.checkBoxAlarmSirComFioPart3.setSelected((idx & 0x04) != 0);
                  Main.ctrlPartitions.checkBoxAlarmSirComFioPart4.setSelected((idx & 0x08) != 0);
                  Main.ctrlPartitions.checkBoxAlarmSirComFioPart5.setSelected((idx & 0x10) != 0);
                  Main.ctrlPartitions.checkBoxAlarmSirComFioPart6.setSelected((idx & 0x20) != 0);
                });
          }
        } // PAR A1170000

        //---------------------------------------------------------------------------------------------------------- PAR A1180000
        if (paramHex == 0xA1180000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlAlarm.textFieldAlarmTempoEntrada.setText(Integer.toString(idx)));
          }
        } // PAR A1180000

        //---------------------------------------------------------------------------------------------------------- PAR A1190000
        if (paramHex == 0xA1190000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                    () -> Main.ctrlAlarm.textFieldAlarmTempoSaida.setText(Integer.toString(idx)));
          }
        } // PAR A1190000

        //---------------------------------------------------------------------------------------------------------- PAR A11A0000
        if (paramHex == 0xA11A0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlSuperv.textFieldAlarmDebounceAc.setText(Integer.toString(idx)));
          }
        } // PAR A11A0000

        //---------------------------------------------------------------------------------------------------------- PAR A11B0000 a A1200000
        if (paramHex >= 0xA11B0000L && paramHex <= 0xA1200000L) {
          // one register per partition
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoEntrada = Integer.parseInt(strVal);
              // Each step of 0x10000 in the code is one partition: A11D0000 gives (0xA11D0000 -
              // 0xA11B0000) / 0x10000 = 2 and fills the partition 3 field.
              int channelNumber = (int)((paramHex - 0xA11B0000L) / 0x00010000L);

              Platform.runLater(
                  () -> {
                    switch (channelNumber) {
                      case 0:
                        Main.ctrlPartitions.textFieldAlarmTempoEntP1.setText(Integer.toString(tempoEntrada));
                        break;

                      case 1:
                        Main.ctrlPartitions.textFieldAlarmTempoEntP2.setText(Integer.toString(tempoEntrada));
                        break;

                      case 2:
                        Main.ctrlPartitions.textFieldAlarmTempoEntP3.setText(Integer.toString(tempoEntrada));
                        break;

                      case 3:
                        Main.ctrlPartitions.textFieldAlarmTempoEntP4.setText(Integer.toString(tempoEntrada));
                        break;

                      case 4:
                        Main.ctrlPartitions.textFieldAlarmTempoEntP5.setText(Integer.toString(tempoEntrada));
                        break;

                      case 5:
                        Main.ctrlPartitions.textFieldAlarmTempoEntP6.setText(Integer.toString(tempoEntrada));
                        break;
                    }
                  });
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A11B0000 a A1200000

        //---------------------------------------------------------------------------------------------------------- PAR A1210000 a A1260000
        if (paramHex >= 0xA1210000L && paramHex <= 0xA1260000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoSaida = Integer.parseInt(strVal);
              // Exit times use the same per-partition layout, starting at A1210000.
              int channelNumber = (int)((paramHex - 0xA1210000L) / 0x00010000L);

              Platform.runLater(
                  () -> {
                    switch (channelNumber) {
                      case 0:
                        Main.ctrlPartitions.textFieldAlarmTempoSaidaP1.setText(Integer.toString(tempoSaida));
                        break;

                      case 1:
                        Main.ctrlPartitions.textFieldAlarmTempoSaidaP2.setText(Integer.toString(tempoSaida));
                        break;

                      case 2:
                        Main.ctrlPartitions.textFieldAlarmTempoSaidaP3.setText(Integer.toString(tempoSaida));
                        break;

                      case 3:
                        Main.ctrlPartitions.textFieldAlarmTempoSaidaP4.setText(Integer.toString(tempoSaida));
                        break;

                      case 4:
                        Main.ctrlPartitions.textFieldAlarmTempoSaidaP5.setText(Integer.toString(tempoSaida));
                        break;

                      case 5:
                        Main.ctrlPartitions.textFieldAlarmTempoSaidaP6.setText(Integer.toString(tempoSaida));
                        break;
                    }
                  });
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A1210000 a A1260000

        //---------------------------------------------------------------------------------------------------------- PAR A1270000
        if (paramHex == 0xA1270000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> {
                  // 1 to 3 choose one of three forced-arm keyboard options; each button is set
                  // separately, so other values clear all three.
                  Main.ctrlAlarm.radioButtonTecladoArmeForcadoNaoPermitido.setSelected(idx == 1);
                  Main.ctrlAlarm.radioButtonTecladoArmeForcadoPermitido.setSelected(idx == 2);
                  Main.ctrlAlarm.radioButtonTecladoArmeForcadoZonaAnulada.setSelected(idx == 3);
                });
          }
        } // PAR A1270000

        //---------------------------------------------------------------------------------------------------------- PAR A1280000 - auto-bypass interval
        if (paramHex == 0xA1280000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlAlarm.textFieldAutoBypassInterval.setText(Integer.toString(idx)));
          }
        } // PAR A1280000

        //---------------------------------------------------------------------------------------------------------- PAR A1290000 - auto-bypass events
        if (paramHex == 0xA1290000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlAlarm.textFieldAutoBypassEvents.setText(Integer.toString(idx)));
          }
        } // PAR A1290000 - auto-bypass events

        //---------------------------------------------------------------------------------------------------------- PAR A12A0000 - invalidPsw
        if (paramHex == 0xA12A0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> {
                  // 1 to 10 map onto ten buttons, and any other non-negative value clears them
                  // all.
                  Main.ctrlAlarm.radioButtonTecladoInvalidPswDontSend.setSelected(idx == 1);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw2.setSelected(idx == 2);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw3.setSelected(idx == 3);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw4.setSelected(idx == 4);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw5.setSelected(idx == 5);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw6.setSelected(idx == 6);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw7.setSelected(idx == 7);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw8.setSelected(idx == 8);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw9.setSelected(idx == 9);
                  Main.ctrlAlarm.radioButtonTecladoInvalidPsw10.setSelected(idx == 10);
                });
          }
        } // PAR A12A0000 - invalidPsw

        //---------------------------------------------------------------------------------------------------------- PAR A12B0000 - cellRadioNetwork
        if (paramHex == 0xA12B0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> {
                  // 1 is automatic, 2 is 2G and 3 is 3G/4G for the cellular network choice.
                  Main.ctrlMain.radioButtonCellNetworkAuto.setSelected(idx == 1);
                  Main.ctrlMain.radioButtonCellNetwork2G.setSelected(idx == 2);
                  Main.ctrlMain.radioButtonCellNetwork3G4G.setSelected(idx == 3);
                });
          }
        } // PAR A12B0000 - cellRadioNetwork

        //---------------------------------------------------------------------------------------------------------- PAR A12C0000 - lowDutyCycleTimeOn
        if (paramHex == 0xA12C0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvLowDutyCycleTimeOn.setText(Integer.toString(idx)));
          }
        } // PAR A12C0000 - lowDutyCycleTimeOn

        //---------------------------------------------------------------------------------------------------------- PAR A12D0000 -
        // lowDutyCycleTimeOff
        if (paramHex == 0xA12D0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            // The stored value counts tens, so 6 is shown as 60.
            Platform.runLater(
                () -> Main.ctrlMain.textFieldAdvLowDutyCycleTimeOff.setText(Integer.toString(idx * 10)));
          }
        } // PAR A12D0000 - lowDutyCycleTimeOff

        //---------------------------------------------------------------------------------------------------------- PAR A12E0000
        if (paramHex == 0xA12E0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlSuperv.textFieldAlarmRestauroTempoEntrada.setText(Integer.toString(idx)));
          }
        } // PAR A12E0000

        //---------------------------------------------------------------------------------------------------------- PAR B10C0000 a B1110000
        if (paramHex >= 0xB10C0000L && paramHex <= 0xB1110000L) {
          // one register per partition
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoRearmeAuto = Integer.parseInt(strVal);
              // Per-partition auto-rearm times, one code per partition from B10C0000, mapped the
              // same way as the entry times.
              int channelNumber = (int)((paramHex - 0xB10C0000L) / 0x00010000L);

              Platform.runLater(() -> {
                switch (channelNumber) {
                  case 0:
                    Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP1.setText(Integer.toString(tempoRearmeAuto));
                    break;
                  case 1:
                    Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP2.setText(Integer.toString(tempoRearmeAuto));
                    break;
                  case 2:
                    Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP3.setText(Integer.toString(tempoRearmeAuto));
                    break;
                  case 3:
                    Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP4.setText(Integer.toString(tempoRearmeAuto));
                    break;
                  case 4:
                    Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP5.setText(Integer.toString(tempoRearmeAuto));
                    break;
                  case 5:
                    Main.ctrlPartitions.textFieldAlarmTempoRearmeAutoP6.setText(Integer.toString(tempoRearmeAuto));
                    break;
                }
              });
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        }  // PAR B10C0000 a B1110000

        //---------------------------------------------------------------------------------------------------------- PAR B1120000 - EthLoggerPort
        if (paramHex == 0xB1120000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            // Port values are shown as received, without a range check.
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvLoggerPortEthernet.setText(Integer.toString(idx)));
          }
        } // PAR B1120000 - EthLoggerPort

        //---------------------------------------------------------------------------------------------------------- PAR B1130000 -
        // WifiLoggerPort
        if (paramHex == 0xB1130000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvLoggerPortWifi.setText(Integer.toString(idx)));
          }
        } // PAR B1130000 - WifiLoggerPort

        //---------------------------------------------------------------------------------------------------------- PAR B1140000 -
        // GsmLoggerPort
        if (paramHex == 0xB1140000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvLoggerPortGprs.setText(Integer.toString(idx)));
          }
        } // PAR B1140000 - GsmLoggerPort

        //---------------------------------------------------------------------------------------------------------- PAR B1150000 -
        // EthCloudPort
        if (paramHex == 0xB1150000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvMnsEthernetPort.setText(Integer.toString(idx)));
          }
        } // PAR B1150000 - EthCloudPort

        //---------------------------------------------------------------------------------------------------------- PAR B1160000 -
        // WifiCloudPort
        if (paramHex == 0xB1160000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.textFieldAdvMnsWifiPort.setText(Integer.toString(idx)));
          }
        } // PAR B1160000 - WifiCloudPort

        //---------------------------------------------------------------------------------------------------------- PAR B1170000 -
        // customerCode
        if (paramHex == 0xB1170000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            // The customer code number goes to the main controller's setter rather than straight
            // to a widget.
            Platform.runLater(() -> Main.ctrlMain.setCustomerCode(idx));
          }
        } // PAR B1170000 - customerCode

        //---------------------------------------------------------------------------------------------------------- PAR B1180000 -
        // cidResetTime
        if (paramHex == 0xB1180000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(() -> Main.ctrlMain.setCidResetTime(idx));
          }
        } // PAR B1180000 - cidResetTime

        //---------------------------------------------------------------------------------------------------------- PAR B1190000 -
        // EthCloudHeartbeat
        if (paramHex == 0xB1190000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlMain.textFieldCidHeartbeatEthernet.setText(Integer.toString(idx)));
          }
        } // PAR B1190000 - EthCloudHeartbeat

        //---------------------------------------------------------------------------------------------------------- PAR B11A0000 - GsmCloudHeartbeat
        if (paramHex == 0xB11A0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlMain.textFieldCidHeartbeatGprs.setText(Integer.toString(idx)));
          }
        } // PAR B11A0000 - GsmCloudHeartbeat

        //---------------------------------------------------------------------------------------------------------- PAR B11B0000 - WifiCloudHeartbeat
        if (paramHex == 0xB11B0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            Platform.runLater(
                () -> Main.ctrlMain.textFieldCidHeartbeatWifi.setText(Integer.toString(idx)));
          }
        } // PAR B11B0000 - WifiCloudHeartbeat

        //---------------------------------------------------------------------------------------------------------- PAR B11C0000 - rearmPartitionFrom
        if (paramHex == 0xB11C0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          // The stored minutes are turned into display text by Func.minutesToTimeString.
          String strTime = Func.Companion.minutesToTimeString(idx); // convert minutes into time string
          Platform.runLater(() -> Main.ctrlPartitions.textFieldAlarmRearmTimeFrom.setText(strTime));
        } // PAR B11C0000 - rearmPartitionFrom

        //---------------------------------------------------------------------------------------------------------- PAR B11D0000 - rearmPartitionTo
        if (paramHex == 0xB11D0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          String strTime = Func.Companion.minutesToTimeString(idx); // convert minutes into time string
          Platform.runLater(() -> Main.ctrlPartitions.textFieldAlarmRearmTimeTo.setText(strTime));
        } // PAR B11D0000 - rearmPartitionTo

        //---------------------------------------------------------------------------------------------------------- PAR B11E0000 - eventTxTime
        if (paramHex == 0xB11E0000L && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          String strTime = Func.Companion.minutesToTimeString(idx); // convert minutes into time string
          Platform.runLater(() -> Main.ctrlSuperv.textFieldEventTxTime.setText(strTime));
        } // PAR B11E0000 - eventTxTime

        //---------------------------------------------------------------------------------------------------------- PAR B11F0000 a B1210000 -
        // quickKeyboardShortcut
        if (paramHex >= 0xB11F0000L && paramHex <= 0xB1210000L && paramArray.size() >= 2) {
          // Three codes, B11F0000 to B1210000, give tecIdx 0 to 2: the code difference is shifted
          // right 16 bits, so B1200000 gives 1.
          int tecIdx = Math.toIntExact(paramHex - 0xB11F0000L) >> 16;
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);

          // update selected quick keyboard shortcut and number of pushes
          Platform.runLater(() -> Main.ctrlAlarm.updateTecShortcut(tecIdx, idx));
        } // PAR B11F0000 a B1210000 - quickKeyboardShortcut

        //---------------------------------------------------------------------------------------------------------- PAR B1220000
        if ((paramHex == 0xB1220000L) && paramArray.size() >= 2) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            // check if is possible to convert seconds into minutes
            if ((idx % 60) == 0) {
              // A whole number of minutes is shown in minutes: 120 becomes 2 with the minutes
              // button, 90 stays 90 with the seconds button, and 0 counts as minutes.
              idx /= 60;
              Platform.runLater(() -> Main.ctrlAlarm.radioButtonTempoResetZsMin.setSelected(true));
            } else {
              Platform.runLater(() -> Main.ctrlAlarm.radioButtonTempoResetZsSeg.setSelected(true));
            }
            // idx is reassigned above, so a final copy is needed for the lambda to capture.
            final int idx1 = idx;
            Platform.runLater(() -> Main.ctrlAlarm.textFieldTempoResetZs.setText(Integer.toString(idx1)));
          }
        }
         
        //---------------------------------------------------------------------------------------------------------- PAR 49 / PAR 91060000
        if (paramHex == 0x00000049L || paramHex == 0x91060000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagArme = Integer.parseInt(strVal);
              if (flagArme == 0 || flagArme == 1) {
                boolean flag = (flagArme == 1);
                Platform.runLater(() -> Main.ctrlAlarm.cbAlarmArmePortaAberta.setSelected(flag));
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 73 - erro na extracao do parametro");
            }
          }
        } // PAR 49 / PAR 91060000

        //---------------------------------------------------------------------------------------------------------- PAR 4B / PAR B1010000
        if (paramHex == 0x0000004BL || paramHex == 0xB1010000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int autoArm = Integer.parseInt(strVal);
              // The number is handed to setDevAutomDisp unchanged.
              Platform.runLater(() -> Main.ctrlMain.setDevAutomDisp(autoArm));
            } catch (NumberFormatException e) {
              System.out.println("PAR 75 - erro na extracao do parametro");
            }
          }
        } // PAR 4B / PAR B1010000

        //---------------------------------------------------------------------------------------------------------- PAR 4C / PAR B1020000
        if (paramHex == 0x0000004CL || paramHex == 0xB1020000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int panelAutom = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlMain.setDevAutomArme(panelAutom));
            } catch (NumberFormatException e) {
              System.out.println("PAR 76 - erro na extracao do parametro");
            }
          }
        } // PAR 4C / PAR B1020000

        //---------------------------------------------------------------------------------------------------------- PAR 4D / PAR B1030000
        if (paramHex == 0x0000004DL || paramHex == 0xB1030000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int porta = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlMain.textFieldAdvEthernetDebugPort.setText(Integer.toString(porta)));
            } catch (NumberFormatException e) {
              System.out.println("PAR 77 - erro na extracao do port");
            }
          }
        } // PAR 4D / PAR B1030000

        //---------------------------------------------------------------------------------------------------------- PAR 4E / PAR B1040000
        if (paramHex == 0x0000004EL || paramHex == 0xB1040000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int tempoAvaria = Integer.parseInt(strVal);
              Platform.runLater(() -> {
                // From version 515 a positive time enables LR supervision with that time, while
                // zero or less disables it and clears the field; older firmware shows the raw
                // number.
                if (getVersion() >= 515) {
                  if (tempoAvaria > 0) { // habilitada
                    Main.ctrlSuperv.radioButtonAlarmSupRfLrAtivada.setSelected(true);
                    Main.ctrlSuperv.setTextFieldAlarmSupRfLrTempoValue(tempoAvaria);
                  } else { // desabilitada
                    Main.ctrlSuperv.radioButtonAlarmSupRfLrDes.setSelected(true);
                    Main.ctrlSuperv.textFieldAlarmSupRfLrTempo.clear();
                  }
                } else {
                  Main.ctrlSuperv.editAlarmTempoAvaria.setText(Integer.toString(tempoAvaria));
                }
              });
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 4E / PAR B1040000

        //---------------------------------------------------------------------------------------------------------- PAR A10D0000
        if (paramHex == 0xA10D0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int timeZone = Integer.parseInt(strVal);
              int idxTimeZone;
              // Both branches reduce to timeZone - 116: 128 selects combo index 12, 127 index 11
              // and 140 index 24.
              if (timeZone < 128) {
                idxTimeZone = 12 - (128 - timeZone); // -12 to -1
              } else {
                idxTimeZone = 12 + (timeZone - 128);  // GMT+0 to +12
              }
              Platform.runLater(() -> Main.ctrlClockSet.comboBoxTimeZone.getSelectionModel().select(idxTimeZone));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A10D0000

        //---------------------------------------------------------------------------------------------------------- PAR A10E0000
        if (paramHex == 0xA10E0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int durationSeconds = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlAlarm.editAlarmTempoPortao.setText(Integer.toString(durationSeconds)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR A10E0000

        //---------------------------------------------------------------------------------------------------------- PAR 4F / PAR 91080000
        if (paramHex == 0x0000004FL || paramHex == 0x91080000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagBypassFalha = Integer.parseInt(strVal);
              if (flagBypassFalha == 0 || flagBypassFalha == 1) {
                Platform.runLater(
                    () -> {
                      // From SMARTALARM32_V3 on a value of 1 clears the box, while on older models
                      // 1 checks it; NOT_DEFINED has a higher ordinal and follows the newer rule.
                      if (localModel.ordinal() >= Model.SMARTALARM32_V3.ordinal()) {
                        Main.ctrlAlarm.cbAlarmArmeAvaria.setSelected(flagBypassFalha != 1);
                      } else {
                        Main.ctrlAlarm.cbAlarmArmeAvaria.setSelected(flagBypassFalha == 1);
                      }
                    });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 79 - erro na extracao do parametro");
            }
          }
        } // PAR 4F / PAR 91080000

        //---------------------------------------------------------------------------------------------------------- PAR 64 e PAR E1020000
        if (paramHex == 0x00000064L || paramHex == 0xE1020000L) {
          // The quoted name fills both the header label and the ID name field.
          int posQuote = msgRemaining.indexOf(" \"", posSpace);
          if (posQuote != -1) {
            posQuote += 2;
            pos1 = msgRemaining.indexOf('"', posQuote);
            if (pos1 != -1) {
              strVal = msgRemaining.substring(posQuote, pos1);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.labelName.setText(finalStrVal); // refresh central name
                    Main.ctrlAlarm.editIdName.setText(finalStrVal); // refresh central name
                  });
            }
          }
        } // PAR 64 e PAR E1020000

        //---------------------------------------------------------------------------------------------------------- PAR 910E0000
        if (paramHex == 0x910E0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int flagStaticIP = Integer.parseInt(strVal);
              if (flagStaticIP == 0 || flagStaticIP == 1) {
                Platform.runLater(
                    () -> {
                      // Sets the checkbox and then lets updateGprsPar refresh the GPRS controls
                      // that depend on it.
                      Main.ctrlMain.cbGprsStaticPar.setSelected(flagStaticIP == 1);
                      Main.ctrlMain.updateGprsPar();
                    });
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 910E0000

        //---------------------------------------------------------------------------------------------------------- PAR 65 e PAR E1030000
        if (paramHex == 0x00000065L || paramHex == 0xE1030000L) {
          pos1 = msgRemaining.indexOf(" \"", posSpace);
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editGprsLoginPar.setText(finalStrVal);
                    // Models before SMARTALARM32_V3 also copy the value into the Var field; newer
                    // models fill that field from the separate 61050000 answer.
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editGprsLoginVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 65 e PAR E1030000

        //---------------------------------------------------------------------------------------------------------- PAR 61030000
        if (paramHex == 0x61030000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    // The quoted IMEI is shown after the localized label and two spaces.
                    final String strImeiRaw = resourceBundle.getString("net.modem_imei");
                    Main.ctrlMain.labelGprsModemImei.setText(strImeiRaw + "  " + finalStrVal);
                  });
            }
          }
        } // PAR 61030000

        //---------------------------------------------------------------------------------------------------------- PAR 61040000
        if (paramHex == 0x61040000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);

            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    // The quoted modem model text goes to updateModemModel on the JavaFX thread.
                    Main.ctrlMain.updateModemModel(finalStrVal);
                  });
            }
          }
        } // PAR 61040000

        //---------------------------------------------------------------------------------------------------------- PAR 61050000
        if (paramHex == 0x61050000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editGprsLoginVar.setText(finalStrVal);
                  });
            }
          }
        } // PAR 61050000

        //---------------------------------------------------------------------------------------------------------- PAR 61080000
        if (paramHex == 0x61080000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    final String strIccidRaw = resourceBundle.getString("net.modem_iccid");
                    Main.ctrlMain.labelGprsModemIccid.setText(strIccidRaw + "  " + finalStrVal);
                  });
            }
          }
        } // PAR 61080000

        //---------------------------------------------------------------------------------------------------------- PAR 66 e PAR E1040000
        if (paramHex == 0x00000066L || paramHex == 0xE1040000L) {
          pos1 = msgRemaining.indexOf(" \"", posSpace);
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;

              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editGprsPswPar.setText(finalStrVal);
                    // Below SMARTALARM32_V3 the password also fills the Var field; 61060000 fills
                    // it on newer models.
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editGprsPswVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 66 e PAR E1040000

        //---------------------------------------------------------------------------------------------------------- PAR 61060000
        if (paramHex == 0x61060000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editGprsPswVar.setText(finalStrVal));
            }
          }
        } // PAR 61060000

        //---------------------------------------------------------------------------------------------------------- PAR 67 e PAR E1050000
        if (paramHex == 0x00000067L || paramHex == 0xE1050000L) {
          pos1 = msgRemaining.indexOf(" \"", posSpace);
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editGprsApnPar.setText(finalStrVal);
                    // Below SMARTALARM32_V3 the APN also fills the Var field; 61070000 fills it on
                    // newer models.
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editGprsApnVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 67 e PAR E1050000

        //---------------------------------------------------------------------------------------------------------- PAR 61070000
        if (paramHex == 0x61070000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editGprsApnVar.setText(finalStrVal));
            }
          }
        } // PAR 61070000

        //---------------------------------------------------------------------------------------------------------- PAR 6F / PAR E1060000
        if (paramHex == 0x0000006FL || paramHex == 0xE1060000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editCidServer1.setText(finalStrVal));
            }
          }
        } // PAR 6F / PAR E1060000

        //---------------------------------------------------------------------------------------------------------- PAR E10B0000
        if (paramHex == 0xE10B0000L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              strVal = msgRemaining.substring(pos1, pos2);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editCidServer2.setText(finalStrVal));
            }
          }
        } // PAR E10B0000

        //---------------------------------------------------------------------------------------------------------- PAR 15, 16 / PAR E9020001, E9020002
        if (paramHex == 0x00000015L || paramHex == 0x00000016L || paramHex == 0xE9020001L || paramHex == 0xE9020002L) {
          pos1 = msgRemaining.indexOf(" \"");
          if (pos1 != -1) {
            pos1 += 2;
            pos2 = msgRemaining.indexOf('"', pos1);
            if (pos2 != -1) {
              String finalStrVal = msgRemaining.substring(pos1, pos2);
              // PAR 21 (0x15) and E9020001 are the first phone number, PAR 22 and E9020002 the second.
              boolean tel1 = paramHex == 0x00000015L || paramHex == 0xE9020001L;
              Platform.runLater(() -> (tel1 ? Main.ctrlMain.editCidTel1 : Main.ctrlMain.editCidTel2).setText(finalStrVal));
            }
          }
        } // PAR 15, 16 / PAR E9020001, E9020002

        //---------------------------------------------------------------------------------------------------------- PAR E10E0000 - logServer
        if (paramHex == 0xE10E0000L && paramArray.size() >= 2) {
          // The logger URL comes from the split parameter, already without quotes.
          Platform.runLater(() -> Main.ctrlMain.textFieldAdvLoggerUrl.setText(paramArray.get(1)));
        } // PAR E10E0000 - logServer

        //---------------------------------------------------------------------------------------------------------- PAR 70 e PAR B1050000
        if (paramHex == 0x00000070L || paramHex == 0xB1050000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int server1Port = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlMain.editCidPort1.setText(Integer.toString(server1Port)));
            } catch (NumberFormatException e) {
              System.out.println("PAR 112 - erro na extracao do port");
            }
          }
        } // PAR 70 e PAR B1050000

        //---------------------------------------------------------------------------------------------------------- PAR B1090000
        if (paramHex == 0xB1090000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int server2Port = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlMain.editCidPort2.setText(Integer.toString(server2Port)));
            } catch (NumberFormatException e) {
              System.out.println("PAR B1090000 - erro na extracao do port");
            }
          }
        } // PAR B1090000

        //---------------------------------------------------------------------------------------------------------- PAR 71 e PAR B1060000
        if (paramHex == 0x00000071L || paramHex == 0xB1060000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int centralAccount = Integer.parseInt(strVal);
              // The account arrives in decimal and is shown as four uppercase hex digits, so 4660
              // becomes 1234; larger numbers simply print more digits.
              final String strAccount = String.format("%04X", centralAccount);
              Platform.runLater(() -> Main.ctrlMain.editCidAccount.setText(strAccount));
            } catch (NumberFormatException e) {
              System.out.println("PAR 113 - erro na extracao da conta");
            }
          }
        } // PAR 71 e PAR B1060000

        //---------------------------------------------------------------------------------------------------------- PAR 72 / PAR A10A0000
        if (paramHex == 0x00000072L || paramHex == 0xA10A0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int protocolo = Integer.parseInt(strVal);
              // 1 and 2 pick the two protocol buttons; other numbers are ignored.
              if (protocolo == 1 || protocolo == 2) {
                Platform.runLater(
                    () -> {
                      if (protocolo == 1) {
                        Main.ctrlMain.radioButtonCidProtoGen.setSelected(true);
                      } else {
                        Main.ctrlMain.radioButtonCidProtoDorratro.setSelected(true);
                      }
                    });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 114 - erro na extracao do protocolo Contact ID");
            }
          }
        } // PAR 72 / PAR A10A0000

        //---------------------------------------------------------------------------------------------------------- PAR 73 e PAR B1070000
        if (paramHex == 0x00000073L || paramHex == 0xB1070000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int centralInterval = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlMain.editCidInterval.setText(Integer.toString(centralInterval)));
            } catch (NumberFormatException e) {
              System.out.println("PAR 115 - erro na extracao do intervalo");
            }
          }
        } // PAR 73 e PAR B1070000

        //---------------------------------------------------------------------------------------------------------- PAR 74 e PAR F1010000
        if (paramHex == 0x00000074L || paramHex == 0xF1010000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editIpAddrPar.setText(finalStrVal);
                    // Below SMARTALARM32_V3 the address also fills the Var field; 71010000 fills
                    // it on newer models.
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editIpAddrVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 74 e PAR F1010000

        //---------------------------------------------------------------------------------------------------------- PAR 71010000
        if (paramHex == 0x71010000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              // Same length test as the Par field, applied to the Var field alone.
              Platform.runLater(() -> Main.ctrlMain.editIpAddrVar.setText(finalStrVal));
            }
          }
        } // PAR 71010000

        //---------------------------------------------------------------------------------------------------------- PAR 75 e PAR F1020000
        if (paramHex == 0x00000075L || paramHex == 0xF1020000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editIpGatewayPar.setText(finalStrVal);
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editIpGatewayVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 75 e PAR F1020000

        //---------------------------------------------------------------------------------------------------------- PAR 71020000
        if (paramHex == 0x71020000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editIpGatewayVar.setText(finalStrVal));
            }
          }
        } // PAR 71020000

        //---------------------------------------------------------------------------------------------------------- PAR 76 e PAR F1030000
        if (paramHex == 0x00000076L || paramHex == 0xF1030000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editIpMaskPar.setText(finalStrVal);
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editIpMaskVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 76 e PAR F1030000

        //---------------------------------------------------------------------------------------------------------- PAR 71030000
        if (paramHex == 0x71030000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editIpMaskVar.setText(finalStrVal));
            }
          }
        } // PAR 71030000

        //---------------------------------------------------------------------------------------------------------- PAR 77 e PAR F1040000
        if (paramHex == 0x00000077L || paramHex == 0xF1040000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(
                  () -> {
                    Main.ctrlMain.editIpDnsPar.setText(finalStrVal);
                    if (getModel().ordinal() < Model.SMARTALARM32_V3.ordinal()) {
                      Main.ctrlMain.editIpDnsVar.setText(finalStrVal);
                    }
                  });
            }
          }
        } // PAR 77 e PAR F1040000

        //---------------------------------------------------------------------------------------------------------- PAR 71040000
        if (paramHex == 0x71040000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editIpDnsVar.setText(finalStrVal));
            }
          }
        } // PAR 71040000

        //---------------------------------------------------------------------------------------------------------- PAR F1060000 - mnsIpAddrEth
        if (paramHex == 0xF1060000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              // The MNS Ethernet address uses the same length test as the other IPv4 fields.
              Platform.runLater(() -> Main.ctrlMain.textFieldAdvMnsEthernetIp.setText(finalStrVal));
            }
          }
        } // PAR F1060000 - mnsIpAddrEth

        //---------------------------------------------------------------------------------------------------------- PAR F1070000 - mnsIpAddrWifi
        if (paramHex == 0xF1070000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            if ((strVal.length() >= 7) && (strVal.length() <= 15)) {
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.textFieldAdvMnsWifiIp.setText(finalStrVal));
            }
          }
        } // PAR F1070000 - mnsIpAddrWifi

        //---------------------------------------------------------------------------------------------------------- PAR 78 / PAR 910A0000
        if (paramHex == 0x00000078L || paramHex == 0x910A0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int isStatic = Integer.parseInt(strVal);
              if (isStatic == 0 || isStatic == 1) {
                // isStatic 1 = FIXO
                // isStatic 0 = DINAMICO
                Platform.runLater(() -> {
                  if (isStatic == 0) {
                    Main.ctrlMain.cbIpStaticPar.setSelected(false);
                    Main.ctrlMain.cbIpStaticVar.setSelected(false);
                  } else {
                    Main.ctrlMain.cbIpStaticPar.setSelected(true);
                    Main.ctrlMain.cbIpStaticVar.setSelected(true);
                  }
                  // updateIpPar runs after both boxes are set, so it sees the new state.
                  Main.ctrlMain.updateIpPar();
                });
              }
            } catch (NumberFormatException e) {
              System.out.println("PAR 120 - erro na extracao da configuração IP");
            }
          }
        } // PAR 78 / PAR 910A0000

        //---------------------------------------------------------------------------------------------------------- PAR 82 e PAR E1070000
        if (paramHex == 0x00000082L || paramHex == 0xE1070000L) {
          int posQuote = msgRemaining.indexOf(" \"", posSpace);
          if (posQuote != -1) {
            posQuote = posQuote + 2;
            pos1 = msgRemaining.indexOf('"', posQuote);
            if (pos1 != -1) {
              strVal = msgRemaining.substring(posQuote, pos1);
              String finalStrVal = strVal;
              // The SSID is the text between the quotes, so spaces inside it are kept.
              Platform.runLater(() -> Main.ctrlMain.editWifiStSsid.setText(finalStrVal));
            }
          }
        } // PAR 82 e PAR E1070000

        //---------------------------------------------------------------------------------------------------------- PAR 83 e PAR E1080000
        if (paramHex == 0x00000083L || paramHex == 0xE1080000L) {
          int posQuote = msgRemaining.indexOf(" \"", posSpace);
          if (posQuote != -1) {
            posQuote += 2;
            pos1 = msgRemaining.indexOf('"', posQuote);
            if (pos1 != -1) {
              strVal = msgRemaining.substring(posQuote, pos1);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editWifiStPsw.setText(finalStrVal));
            }
          }
        } // PAR 83 e PAR E1080000

        //---------------------------------------------------------------------------------------------------------- PAR 84 e PAR E1090000
        if (paramHex == 0x00000084L || paramHex == 0xE1090000L) {
          int posQuote = msgRemaining.indexOf(" \"", posSpace);
          if (posQuote != -1) {
            posQuote += 2;
            pos1 = msgRemaining.indexOf('"', posQuote);
            if (pos1 != -1) {
              strVal = msgRemaining.substring(posQuote, pos1);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editWifiApSsid.setText(finalStrVal));
            }
          }
        } // PAR 84 e PAR E1090000

        //---------------------------------------------------------------------------------------------------------- PAR 85 e PAR E10A0000
        if (paramHex == 0x00000085L || paramHex == 0xE10A0000L) {
          int posQuote = msgRemaining.indexOf(" \"", posSpace);
          if (posQuote != -1) {
            posQuote += 2;
            pos1 = msgRemaining.indexOf('\"', posQuote);
            if (pos1 != -1) {
              strVal = msgRemaining.substring(posQuote, pos1);
              String finalStrVal = strVal;
              Platform.runLater(() -> Main.ctrlMain.editWifiApPsw.setText(finalStrVal));
            }
          }
        } // PAR 85 e PAR E10A0000

        //---------------------------------------------------------------------------------------------------------- PAR 86 e PAR A10B0000
        if (paramHex == 0x00000086L || paramHex == 0xA10B0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            // Quotes are removed before parsing, so both 6 and "6" are accepted.
            strVal = strVal.replace("\"", "");
            try {
              int wifiApChannel = Integer.parseInt(strVal);
              Platform.runLater(() -> Main.ctrlMain.editWifiApChannel.setText(Integer.toString(wifiApChannel)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 86 e PAR A10B0000

        //---------------------------------------------------------------------------------------------------------- PAR 87 e PAR A10C0000
        if (paramHex == 0x00000087L || paramHex == 0xA10C0000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            strVal = strVal.replace("\"", "");
            try {
              int wifiApAuthMode = Integer.parseInt(strVal);
              // Modes 0, 2, 3 and 4 map to open, WPA, WPA2 and WPA/WPA2; 1 and other values are
              // ignored.
              if (wifiApAuthMode == 0 ||
                  wifiApAuthMode == 2 ||
                  wifiApAuthMode == 3 ||
                  wifiApAuthMode == 4) {
                Platform.runLater(
                    () -> {
                      if (wifiApAuthMode == 0) {
                        Main.ctrlMain.rbWifiApEncryptOpen.setSelected(true);
                      } else if (wifiApAuthMode == 2) {
                        Main.ctrlMain.rbWifiApEncryptWpa.setSelected(true);
                      } else if (wifiApAuthMode == 3) {
                        Main.ctrlMain.rbWifiApEncryptWpa2.setSelected(true);
                      } else {
                        Main.ctrlMain.rbWifiApEncryptWpaWpa2.setSelected(true);
                      }
                    });
              }
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR 87 e PAR A10C0000

        //---------------------------------------------------------------------------------------------------------- PAR 88 e PAR B1080000
        if (paramHex == 0x00000088L || paramHex == 0xB1080000L) {
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int port = Integer.parseInt(strVal);
              // Port values are shown as received, without a range check.
              Platform.runLater(() -> Main.ctrlMain.textFieldAdvWifiDebugPort.setText(Integer.toString(port)));
            } catch (NumberFormatException e) {
              System.out.printf("PAR %d - erro na extracao do port\n", paramHex);
            }
          }
        } // PAR 88 e PAR B1080000

        //---------------------------------------------------------------------------------------------------------- PAR C1020000 - siren settings
        if ((paramHex == 0xC1020000L) && flag_uso_lr && (paramArray.size() >= 2)) {
          int idx = Func.Companion.convertToInt(paramArray.get(1), -1);
          if (idx != -1) {
            int sirenFreq1;
            int sirenTime1;
            boolean sirenMode1;
            int sirenFreq2;
            int sirenTime2;
            boolean sirenMode2;

            // The value packs two siren settings: bits 0-5 frequency, bits 6-10 time and bit 11
            // mode for siren 1, and the same fields 12 bits higher for siren 2. 2113 (0x841) gives
            // frequency 1, time 1 and ramp mode for siren 1 and zeros for siren 2.
            sirenFreq1 = idx & 0x0000003F;
            sirenTime1 = (idx & 0x000007C0) >> 6;
            sirenMode1 = (idx & 0x00000800) != 0;

            sirenFreq2 = (idx & 0x0003F000) >> 12;
            sirenTime2 = (idx & 0x007C0000) >> 18;
            sirenMode2 = (idx & 0x00800000) != 0;

            Platform.runLater(
                () -> {
                  // The frequency and time fields are used directly as combo box indexes.
                  Main.ctrlMain.comboBoxAdvSirenFreq1.getSelectionModel().select(sirenFreq1);
                  Main.ctrlMain.comboBoxAdvSirenTime1.getSelectionModel().select(sirenTime1);

                  Main.ctrlMain.comboBoxAdvSirenFreq2.getSelectionModel().select(sirenFreq2);
                  Main.ctrlMain.comboBoxAdvSirenTime2.getSelectionModel().select(sirenTime2);

                  // Ramp and edge are set as opposites, so exactly one of each pair is on.
                  Main.ctrlMain.radioButtonAdvSirenRamp1.setSelected(sirenMode1);
                  Main.ctrlMain.radioButtonAdvSirenEdge1.setSelected(!sirenMode1);

                  Main.ctrlMain.radioButtonAdvSirenRamp2.setSelected(sirenMode2);
                  Main.ctrlMain.radioButtonAdvSirenEdge2.setSelected(!sirenMode2);
                });
          }
        } // PAR C1020000 - siren settings

        //---------------------------------------------------------------------------------------------------------- PAR C1010000 a C10E0000 - Arme/desarme agenda programada
        if ((paramHex >= 0xC1010000L) && (paramHex <= 0xC10E0000L) && !flag_uso_lr) {
          // Fourteen codes, used only on firmware without flag_uso_lr: the first seven are arm
          // schedules and the next seven disarm schedules.
          int posQuote = msgRemaining.indexOf(" ", posSpace);
          if (posQuote != -1) {
            posQuote += 1;
            strVal = msgRemaining.substring(posQuote);
            try {
              int itemParam = Integer.parseInt(strVal);
              // The low 16 bits are minutes since midnight: 540 gives 09:00, and 1440 or more is
              // printed as invalid and shown as 00:00.
              int ini_minute = (itemParam & 0x0000FFFF);
              int ini_hh;
              int ini_mm;
              if (ini_minute >= 1440) {
                System.out.printf("PAR %08X - horário inválido\n", paramHex);
                ini_hh = 0;
                ini_mm = 0;
              } else {
                ini_hh = ini_minute / 60;
                ini_mm = ini_minute % 60;
              }

              // The cast happens before the shift: C1080000 gives 0x70000 >> 16 = 7, the first
              // disarm entry.
              int prog_idx = (int)(paramHex - 0xC1010000L) >> 16;
              // Bits 16 to 21 set the six checkboxes of the entry; 66076 (0x1021C) is 09:00 with
              // only the first box checked.
              final boolean cb_prog0 = (itemParam & 0x00010000) != 0;
              final boolean cb_prog1 = (itemParam & 0x00020000) != 0;
              final boolean cb_prog2 = (itemParam & 0x00040000) != 0;
              final boolean cb_prog3 = (itemParam & 0x00080000) != 0;
              final boolean cb_prog4 = (itemParam & 0x00100000) != 0;
              final boolean cb_prog5 = (itemParam & 0x00200000) != 0;

              final String s_format = "%02d:%02d";
              Platform.runLater(
                      () -> {
                        if (prog_idx < 7) {
                          Main.ctrlArmeProg.editArmeProg[prog_idx].setText(String.format(s_format, ini_hh, ini_mm));
                          Main.ctrlArmeProg.cbArmeProg[prog_idx][0].setSelected(cb_prog0);
                          Main.ctrlArmeProg.cbArmeProg[prog_idx][1].setSelected(cb_prog1);
                          Main.ctrlArmeProg.cbArmeProg[prog_idx][2].setSelected(cb_prog2);
                          Main.ctrlArmeProg.cbArmeProg[prog_idx][3].setSelected(cb_prog3);
                          Main.ctrlArmeProg.cbArmeProg[prog_idx][4].setSelected(cb_prog4);
                          Main.ctrlArmeProg.cbArmeProg[prog_idx][5].setSelected(cb_prog5);
                        } else {
                          Main.ctrlArmeProg.editDesarmeProg[prog_idx - 7].setText(String.format(s_format, ini_hh, ini_mm));
                          Main.ctrlArmeProg.cbDesarmeProg[prog_idx - 7][0].setSelected(cb_prog0);
                          Main.ctrlArmeProg.cbDesarmeProg[prog_idx - 7][1].setSelected(cb_prog1);
                          Main.ctrlArmeProg.cbDesarmeProg[prog_idx - 7][2].setSelected(cb_prog2);
                          Main.ctrlArmeProg.cbDesarmeProg[prog_idx - 7][3].setSelected(cb_prog3);
                          Main.ctrlArmeProg.cbDesarmeProg[prog_idx - 7][4].setSelected(cb_prog4);
                          Main.ctrlArmeProg.cbDesarmeProg[prog_idx - 7][5].setSelected(cb_prog5);
                        }
                      });
            } catch (NumberFormatException e) {
              System.out.printf("PAR %08X - erro na extracao do parametro\n", paramHex);
            }
          }
        } // PAR C1010000 a C10E0000 - Arme/desarme agenda programada

      } catch (NumberFormatException e) {
        // Reached when the code text is not a number in the base chosen above; the answer then
        // updates nothing.
        System.out.println("PAR - erro na extração do código");
      }
    }
  }

  // separates all parameters (one line)
  public static ArrayList<String> splitMsgParameters(String msgReceived) {
    // Splits a line on single spaces but keeps a double-quoted run as one item, then strips every
    // double quote: a "b c" d gives a, b c and d.
    ArrayList<String> paramArray = new ArrayList<>();

    // flagOpen is true while inside an unclosed quote; words read in that state are appended to
    // the last item with one space.
    boolean flagOpen = false;
    String[] strSplit = msgReceived.split(" ");
    for (String s : strSplit) {
      // Consecutive spaces yield empty words: outside quotes each becomes an empty item, inside
      // quotes it is appended, so the original spacing survives.
      String str = s.trim();
      if (flagOpen) {
        // concatenate remaining string
        int idx = paramArray.size() - 1; // last item
        paramArray.set(idx, paramArray.get(idx) + " " + str);
      } else {
        paramArray.add(str);
      }

      // check each word for quotes opening or closing a parameter
      int quotePos = 0;
      // Each quote in the word toggles flagOpen, so a word like "x" opens and closes and leaves
      // the state unchanged.
      do {
        quotePos = str.indexOf("\"", quotePos);
        if (quotePos != -1) {
          quotePos++;
          flagOpen = !flagOpen;
        }
      } while (quotePos != -1);
    }
    // Quotes are removed only after grouping, so a quoted value cannot be told apart from the same
    // text sent unquoted.
    paramArray.replaceAll(s -> s.replace("\"", ""));

    return paramArray;
  }

  // handle all standard messages
  public static boolean handleMsg(Source rxSource, String msgReceived) { // can process both UDP or TCP
    // Returns true only when the frame was handled; a bad shape, a sequence mismatch or an unknown
    // command word gives false.
    boolean answerValid = false;
    int idx0;
    int idx1;
    String command;
    ArrayList<String> paramArray;

    // Set before any check, so even an invalid frame decides which link timeout() uses.
    Comm.lastInterfaceUsed = rxSource;
    // A legacy LOG is recognised only by the flag and a length of at least 33 characters; it needs
    // no brackets or sequence number, releases the queue head and goes whole to handleLog.
    if (flagLegacyCmdLog && msgReceived.length() >= 33) { // handle LOG not in new format
      flagLegacyCmdLog = false;
      cmd(Action.DELETE, "", 0); // removes from TX list
      handleLog(msgReceived);
      answerValid = true;
    } else {
      // Cleared in this branch too, so the flag never outlives one frame.
      flagLegacyCmdLog = false;
      // At least 8 characters and square brackets at both ends are required, the shortest shape
      // the later substring(6, ...) call can work on.
      if (msgReceived.length() >= 8 && (msgReceived.charAt(0) == '[' && msgReceived.charAt(msgReceived.length() - 1) == ']')) {
        // Characters 2..4 hold the sequence number; a frame with non-digits there is not handled.
        // A number that differs from txSeq makes the frame count as invalid and leaves the TX
        // queue as it is.
        if (msgReceived.matches("(?s)\\[R\\d{3}.*")) {
          // get the 3-digit sequential received
          int rxSeq = Integer.parseInt(msgReceived.substring(2, 5));

          // checks for txSequential to validate answer
          if (rxSeq == txSeq) {
            // check parameters (without the sequential and the closing bracket)
            idx1 = msgReceived.length() - 1;
            // substring(6, end) drops [Rnnn, the space after it and the closing bracket: [R012
            // LOCAL FFFFFFFF] gives LOCAL FFFFFFFF, and once the command word is removed
            // paramArray holds FFFFFFFF.
            paramArray = splitMsgParameters(msgReceived.substring(6, idx1));

            // remove the first parameter (the command name)
            paramArray.remove(0);

            // -------------------------------------------------------------- check for <space> character
            idx0 = 5;
            // Skips any spaces after the sequence number to reach the command word.
            do {
              if (msgReceived.charAt(idx0) == ' ') {
                idx0++;
              } else {
                break;
              }
            } while (idx0 < msgReceived.length());

            // A space must follow the command word, since its end is found with indexOf(' '); the
            // rest of the frame, minus the closing bracket and trimmed, becomes msgReceived for
            // the handlers.
            if (idx0 < msgReceived.length()) {
              // get message type (DCN, CMD, STAT, ID, etc.)
              idx1 = msgReceived.indexOf(' ', idx0);

              // command found
              command = msgReceived.substring(idx0, idx1);

              // get the string after the command
              msgReceived = msgReceived.substring(idx1);

              // now get just the parameters to be decoded next
              msgReceived = msgReceived.substring(0, msgReceived.length() - 1).trim();

              // ERR does not release the queue head here; handleErr does so for every code except
              // 7.
              if (command.equalsIgnoreCase("ERR")) { //-------------------------------------------------------------------------------
                handleErr(rxSource, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("CMD")) { //------------------------------------------------------------------------
                // success
                cmd(Action.DELETE, "", 0); // removes from TX list

                // Most answers release the head before their handler runs, so commands a handler
                // queues go behind the entries still waiting.
                handleCmd(paramArray, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("PAR")) { //------------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list
                handlePar(rxSource, paramArray, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("ID")) { //-------------------------------------------------------------------------
                // success
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleId(rxSource, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("BDS")) { //------------------------------------------------------------------------
                // success
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleBds(msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("BD")) { //-------------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleBd(msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("CE")) { //-------------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleCe(msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("USER")) { //-----------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleUser(paramArray, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("AGENDA")) { //---------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list
                handleAgenda(paramArray, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("FERIADO")) { //--------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list
                handleFeriado(paramArray, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("STAT")) { //------------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleStat(paramArray);
                answerValid = true;
              } else if (command.equalsIgnoreCase("INFO")) { //------------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleInfo(msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("PSW")) { //------------------------------------------------------------------------
                // PSW and APP answers do not release the queue head; their handlers only accept or
                // reject, emptying the whole queue on rejection.
                handlePsw(rxSource, msgReceived);
                answerValid = true;
              } else if (command.equalsIgnoreCase("APP")) { //------------------------------------------------------------------------
                handleApp(rxSource, paramArray);
                answerValid = true;
              } else if (command.equalsIgnoreCase("LOG")) { //------------------------------------------------------------------------

                // success
                cmd(Action.DELETE, "", 0); // removes from TX list

                // New-format LOG answers only release the queue head; "LOG DEL OK" also clears the
                // log view, as "LOGX DEL OK" does.
                if (!paramArray.isEmpty() && paramArray.get(0).equalsIgnoreCase("DEL")) {
                  Platform.runLater(() -> Main.ctrlLog.tableViewLog.getItems().clear());
                }
                answerValid = true;
              } else if (command.equalsIgnoreCase("LOGX")) { //-----------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list
                handleLogx(paramArray);

                answerValid = true;
              } else if (command.equalsIgnoreCase("DCN")) { //------------------------------------------------------------------------

                // success
                cmd(Action.DELETE, "", 0); // removes from TX list

                // DCN only releases the head and updates nothing else.
                answerValid = true;
              } else if (command.equalsIgnoreCase("LOCAL")) { //----------------------------------------------------------------------
                cmd(Action.DELETE, "", 0); // removes from TX list

                handleLocal(paramArray);
                answerValid = true;
              } // end of commands handled
            }
          }
        }
      }
    }
    // false also covers a well-formed frame whose command word is not in the list above.
    return answerValid;
  }

  // central models
  public enum Model {
    /**
     * handlePar and setModelVer depend on this order: ordinals 5 and 6 are the V5 and V6 checks,
     * while ordinal 7 or more and comparisons with SMARTALARM32_V3 select newer behaviour, so
     * inserting or reordering constants changes those results.
     */
    SMARTALARM_ME,
    SMARTALARM32_V1,
    SMARTALARM32_V2,
    SMARTALARM32_V3,
    SMARTALARM32_V4,
    SMARTALARM32_V5,
    SMARTALARM32_V6,
    NOT_DEFINED
  }

  // command list actions
  public enum Action {
    /**
     * TX appends to the queue, EXTRACT builds the frame for the head, DELETE drops the head and
     * DELETE_ALL empties the queue, all through cmd.
     */
    TX,
    EXTRACT,
    DELETE,
    DELETE_ALL
  }

} // end class
