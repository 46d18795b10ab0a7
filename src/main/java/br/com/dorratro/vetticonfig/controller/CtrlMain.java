/*
 * Drives the main window of a configuration tool for alarm panels. It loads the child tab views,
 * enables or hides controls according to the connected panel's model ordinal and firmware version,
 * and turns form contents into text commands queued through Comm.cmd (PAR, CMD, BD, BDX, STAT,
 * LOCAL). Read methods clear their form and only send requests; values come back through public
 * members such as handleBdReg, setCustomerCode, setCidResetTime and the public controls. Device
 * register lines are parsed by extractDeviceData into RegData, which fills the device and
 * automation panels, while listViewDev, arrayListDev and Func's register-status table are kept
 * row-aligned. Expected call order is initialize, then shownEvent (which creates the child
 * controllers that later methods use), then updateModelDependentComponents once the model is
 * known.
 */
package br.com.dorratro.vetticonfig.controller;
import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.DevCfg;
import br.com.dorratro.vetticonfig.util.DevPart;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.DevZone;
import br.com.dorratro.vetticonfig.util.DevZs;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStat;
import br.com.dorratro.vetticonfig.util.RegStatus;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Controller of the main screen. Declares the JavaFX controls bound to the
 * tabs, status panels, device, automation and advanced settings views,
 * together with the shared state fields used by those views.
 */
public class CtrlMain implements Initializable {
    // controles principais
    @FXML
    public TabPane tabPaneMain;
    /**
     * Tabs whose content is set in createTabs from separately loaded FXML files; only the
     * FXML-declared Tab objects live here, their controllers are stored in Main.
     */
    @FXML
    public Tab tabAlarm;
    @FXML
    public Tab tabSuperv;
    @FXML
    public Tab tabPartitions;
    @FXML
    public Tab tabUser;
    /**
     * Holds either the programmed-arming view or the scheduling view;
     * updateModelDependentComponents swaps both the title and the content depending on the model
     * and firmware gate.
     */
    @FXML
    public Tab tabAgendamento;
    @FXML
    public Tab tabLog;
    /**
     * Divider positions of this split pane and of the device and automation split panes are
     * restored from AppCfg in shownEvent.
     */
    @FXML
    public SplitPane splitPaneDebug;
    @FXML
    private Label lblTabDesc;
    /**
     * Read and Write act on whichever tab is selected; updateTab, buttonWriteDisable,
     * setDisableProperty and clearDev all toggle them, and clearDev always leaves Write disabled
     * until a device row is shown again.
     */
    @FXML
    public Button btnRead;
    @FXML
    public Button btnWrite;
    @FXML
    public Label lblStatusBar;
    @FXML
    public Label labelNewVersionAvailable;
    @FXML
    public Label lblStatusBd;

    /**
     * Roots of the child views built in createTabs. parentArmeProg and parentAgenda are not
     * attached there; updateModelDependentComponents places one of them into tabAgendamento.
     */
    Parent parentArmeProg;
    Parent parentUser;
    Parent parentAgenda;
    Parent parentLog;
    Parent parentAlarm;
    Parent parentSuperv;
    Parent parentPartitions;
    // controles tab opcoes
    @FXML
    public Tab tabAdvanced;
    /**
     * tabAdvanced, declared just above, is taken out of the pane in createTabs and added back only
     * by a Shift+Ctrl click handled in gridPaneHeaderMiddleClick. anchorPaneHeader gets the focus
     * at the end of shownEvent.
     */
    @FXML
    public AnchorPane anchorPaneHeader;
    @FXML
    public Button btnLocal;
    @FXML
    public Button btnRemote;
    /**
     * Sends "PAR 1" on models up to V2 and "CMD 1 0" on later ones, both with a zero timeout.
     */
    @FXML
    public Button btnReset;
    @FXML
    public Button btnAtFirmware;
    /**
     * Enabled only on V3 and later models; setDisableProperty and updateModelDependentComponents
     * both apply that rule.
     */
    @FXML
    public Button btnResync;
    @FXML
    public Button btnConfig;
    /**
     * The image in imageViewFtp and the visibility of labelNewVersionAvailable are set together by
     * updateFtpVisualComponents.
     */
    @FXML
    public Button buttonFtp;
    @FXML
    public ImageView imageViewFtp;

    // controles tab status
    @FXML
    public Label lblStatP1;
    @FXML
    public Label lblStatP2;
    @FXML
    public Label lblStatP3;
    @FXML
    public Label lblStatP4;
    @FXML
    public Label lblStatP5;
    @FXML
    public Label lblStatP6;
    @FXML
    private TitledPane titledPaneStatPart;
    /**
     * The four partition buttons act on the partition whose label is underlined (see
     * getSelectedPart), with the command format chosen by model.
     */
    @FXML
    private Button btnArmarPart, btnDesarmarPart, btnStayPart, btnPanicoPart;
    /**
     * Disabled unless the firmware passes the 554/654 gate used as flagCentralCustomParam in
     * setDisableProperty.
     */
    @FXML
    private GridPane gridPaneStatCentral;
    @FXML
    private TitledPane titledPaneStatTamper;
    @FXML
    private TitledPane titledPaneStatSirComFio;
    @FXML
    public Label labelStatTensaoFonte;
    @FXML
    public Label labelStatTensaoBat;
    @FXML
    public Label labelStatTamper;
    @FXML
    public Label labelStatSirComFio;
    @FXML
    private TitledPane titledPaneStatRtc;
    @FXML
    public Label labelStatDateTime;
    @FXML
    public Button buttonClockSet;
    @FXML
    private TitledPane titledPaneStatCid;
    @FXML
    public Label labelStatCid;
    @FXML
    public Label labelStatModem;
    /**
     * Visible only when firmware is 659 or later and the link is TCP; its radio buttons and
     * toggles build the LOCAL command in actionRadioButtonStatLocalConn.
     */
    @FXML
    public TitledPane titledPaneStatLocalConn;
    @FXML
    public RadioButton radioButtonStatLocalConnNot, radioButtonStatLocalConnAlways, radioButtonStatLocalConnUntil;
    /**
     * The 1, 4, 12 and 24 toggles pick how many hours the "until" option adds to the current
     * timestamp; pressing any of them also selects the "until" radio.
     */
    @FXML
    public ToggleButton toggleButtonStatLocalConn1, toggleButtonStatLocalConn4, toggleButtonStatLocalConn12,
            toggleButtonStatLocalConn24;

    /**
     * Its font is chosen in shownEvent depending on whether Func reports macOS.
     */
    @FXML
    public TextArea textAreaDebug;

    @FXML
    public Label labelModVer;

    @FXML
    public Label labelMac;

    @FXML
    public Label labelIp;

    @FXML
    public Label labelName;

    /**
     * Partition labels used as a selector: actionLabelPart underlines exactly one of them and
     * getSelectedPart reads which one is underlined.
     */
    @FXML
    private Label lblP1;
    @FXML
    private Label lblP2;
    @FXML
    private Label lblP3;
    @FXML
    private Label lblP4;
    @FXML
    private Label lblP5;
    @FXML
    private Label lblP6;

    // controles tab CID
    @FXML
    public Label lblCidServer2;
    @FXML
    public Label lblCidPort2;
    @FXML
    public TextField editCidServer1;
    @FXML
    public TextField editCidServer2;
    @FXML
    public TextField editCidPort1;
    @FXML
    public TextField editCidPort2;
    /**
     * Typed as hexadecimal; actionBtnWriteCid parses it with radix 16 and sends the decimal value,
     * so "1A2B" is written as 6699.
     */
    @FXML
    public TextField editCidAccount;
    /**
     * Parsed as a decimal integer in actionBtnWriteCid; a non-number there stops the whole CID
     * write before any command is sent.
     */
    @FXML
    public TextField editCidInterval;
    @FXML
    public Label lblCidTel;
    @FXML
    public TextField editCidTel1;
    @FXML
    public TextField editCidTel2;
    @FXML
    public CheckBox checkBoxCidForcedDtmfDial;
    @FXML
    public CheckBox checkBoxCidEventoOnOffPgm;
    @FXML
    public CheckBox checkBoxCidEventoSupervisaoPgm;
    @FXML
    public CheckBox checkBoxCidReset;
    /**
     * Enabled only while checkBoxCidReset is checked (onCidResetChanged) and the firmware passes
     * the reset-time gate.
     */
    @FXML
    public Label labelCidResetTime;
    /**
     * Expected as "HH:MM"; anything else is written as 03:33, and setCidResetTime fills it back in
     * the same format.
     */
    @FXML
    public TextField textFieldCidResetTime;

    @FXML
    public TitledPane titledPaneCidProto;
    @FXML
    public RadioButton radioButtonCidProtoGen;
    @FXML
    public RadioButton radioButtonCidProtoDorratro;
    /**
     * Created in initialize rather than in FXML, so the two protocol radios are mutually exclusive
     * only after initialize runs.
     */
    public ToggleGroup toggleGroupCidProto;

    @FXML
    public RadioButton rbCidPriCon1;
    @FXML
    public RadioButton rbCidPriCon2;
    @FXML
    public RadioButton rbCidPriCon3;
    @FXML
    public RadioButton rbCidPriCon4;
    @FXML
    public RadioButton rbCidPriCon5;
    @FXML
    public RadioButton rbCidPriCon6;
    /**
     * Groups the six priority radios; their captions are rewritten per model in
     * updateModelDependentComponents, and the selected one is sent as a number from 1 to 6.
     */
    public ToggleGroup toggleGroupCidPriCon;

    @FXML
    public TitledPane titledPaneCidHeartbeat;
    @FXML
    public TextField textFieldCidHeartbeatEthernet;
    @FXML
    public TextField textFieldCidHeartbeatGprs;
    @FXML
    public TextField textFieldCidHeartbeatWifi;

// controles tab rede
    @FXML
    public CheckBox cbIpStaticPar;
    /**
     * The static IP labels and fields are enabled only while cbIpStaticPar is checked, kept in
     * step by updateIpPar through a listener.
     */
    @FXML
    public Label lblIpAddrPar;
    @FXML
    public Label lblIpMaskPar;
    @FXML
    public Label lblIpGatewayPar;
    @FXML
    public Label lblIpDnsPar;
    @FXML
    public TextField editIpAddrPar;
    @FXML
    public TextField editIpMaskPar;
    @FXML
    public TextField editIpGatewayPar;
    @FXML
    public TextField editIpDnsPar;
    /**
     * The variable-side copy of the static IP checkbox is made invisible and disabled in
     * initialize, with an inline style keeping it at full opacity.
     */
    @FXML
    public CheckBox cbIpStaticVar;
    @FXML
    public TextField editIpAddrVar;
    @FXML
    public TextField editIpMaskVar;
    @FXML
    public TextField editIpGatewayVar;
    @FXML
    public TextField editIpDnsVar;

    @FXML
    public TextField editWifiStSsid;
    @FXML
    public TextField editWifiStPsw;
    @FXML
    public TextField editWifiApSsid;
    /**
     * actionBtnWriteNet refuses to write any network parameter if this field has fewer than 8
     * characters after trimming.
     */
    @FXML
    public TextField editWifiApPsw;
    /**
     * Sent as raw text after the channel parameter key, without validation.
     */
    @FXML
    public TextField editWifiApChannel;
    /**
     * Written inverted: checked sends 0 and unchecked sends 1; enabled only on V4 and later models
     * with firmware 422 or later.
     */
    @FXML
    public CheckBox cbWifiApSsidVisible;
    @FXML
    public ToggleButton rbWifiApEncryptOpen;
    @FXML
    public ToggleButton rbWifiApEncryptWpa;
    @FXML
    public ToggleButton rbWifiApEncryptWpa2;
    @FXML
    public ToggleButton rbWifiApEncryptWpaWpa2;
    /**
     * Groups the four access-point encryption toggles; with none selected the write sends no
     * encryption parameter.
     */
    public ToggleGroup toggleGroupWifiApEncrypt;

    @FXML
    public TitledPane titledPaneGprsVar;
    @FXML
    public TextField textFieldWifiStIp;
    @FXML
    public TextField textFieldWifiStMac;
    @FXML
    public TextField textFieldWifiApIp;
    @FXML
    public TextField textFieldWifiApMac;

    /**
     * Enabled by the 564/664 firmware gate and disabled again by updateModemModel for one modem
     * family; clearNet re-enables it.
     */
    @FXML
    public TitledPane titledPaneCellNetwork;
    @FXML
    public RadioButton radioButtonCellNetworkAuto;
    @FXML
    public RadioButton radioButtonCellNetwork2G;
    /**
     * Its caption is rewritten by updateModemModel from the reported modem model, and reset to
     * "3G/4G" by clearNet.
     */
    @FXML
    public RadioButton radioButtonCellNetwork3G4G;

    /**
     * Controls whether the GPRS login, password and APN fields are editable (updateGprsPar) and is
     * written as the 1/0 static flag.
     */
    @FXML
    public CheckBox cbGprsStaticPar;
    @FXML
    public Label lblGprsLoginPar;
    @FXML
    public Label lblGprsPswPar;
    @FXML
    public Label lblGprsApnPar;
    @FXML
    public TextField editGprsLoginPar;
    @FXML
    public TextField editGprsPswPar;
    @FXML
    public TextField editGprsApnPar;
    /**
     * Shows a localized prefix followed by the reported modem model; clearNet restores just the
     * prefix.
     */
    @FXML
    public Label labelGprsModemModel;
    @FXML
    public Label labelGprsModemImei;
    @FXML
    public Label labelGprsModemIccid;
    @FXML
    public TextField editGprsLoginVar;
    @FXML
    public TextField editGprsPswVar;
    @FXML
    public TextField editGprsApnVar;

    @FXML
    public CheckBox checkBoxAdvBetaTest;
    /**
     * Written inverted in actionBtnWriteAdv: checked sends 0, unchecked sends 1. Enabled only on
     * V3 and later models.
     */
    @FXML
    public CheckBox checkBoxAdvAutoUpdate;

    @FXML
    public CheckBox checkBoxAdvPreservarSenha;

    /**
     * Also written inverted (checked sends 0) and enabled by the heartbeat firmware gate.
     */
    @FXML
    public CheckBox checkBoxAdvAppConnectionAllowed;

    @FXML
    public Label labelAdvEmpresa;
    @FXML
    public TextField textFieldAdvEmpresa;
    /**
     * Selecting local or remote logger enables one group of port fields and disables the other
     * through handleRadioButtonLoggerClick.
     */
    @FXML
    public RadioButton radioButtonAdvLoggerLocal;
    @FXML
    public Label labelAdvEthernetDebugPort;
    @FXML
    public TextField textFieldAdvEthernetDebugPort;
    @FXML
    public Label labelAdvWifiDebugPort;
    @FXML
    public TextField textFieldAdvWifiDebugPort;
    @FXML
    public RadioButton radioButtonAdvLoggerRemote;
    @FXML
    public Label labelAdvLoggerUrl;
    @FXML
    public TextField textFieldAdvLoggerUrl;
    @FXML
    public Label labelAdvLoggerPortEthernet;
    @FXML
    public Label labelAdvLoggerPortWifi;
    @FXML
    public Label labelAdvLoggerPortGprs;
    @FXML
    public TextField textFieldAdvLoggerPortEthernet;
    @FXML
    public TextField textFieldAdvLoggerPortWifi;
    @FXML
    public TextField textFieldAdvLoggerPortGprs;
    @FXML
    public Label labelAdvLoggerMaxDays;
    @FXML
    public TextField textFieldAdvLoggerMaxDays;
    @FXML
    public Label labelAdvLoggerTimestamp;

    @FXML
    public TitledPane titledPaneAdvMns;
    @FXML
    public TextField textFieldAdvMnsEthernetIp;
    @FXML
    public TextField textFieldAdvMnsEthernetPort;
    @FXML
    public TextField textFieldAdvMnsWifiIp;
    @FXML
    public TextField textFieldAdvMnsWifiPort;

    @FXML
    public RadioButton rbAdvSnifferOff;
    @FXML
    public RadioButton rbAdvSnifferPlusCid;
    @FXML
    public RadioButton rbAdvSnifferOnly;
    @FXML
    public RadioButton rbAdvDatabaseOnly;
    /**
     * Created in initialize; groups the four sniffer/database mode radios, which map to four
     * numeric values on write.
     */
    public ToggleGroup toggleGroupSniffer;

    @FXML
    private TitledPane titledPaneAdvOptions;
    @FXML
    private TitledPane titledPaneAdvLogger;
    @FXML
    private TitledPane titledPaneAdvSniffer;
    @FXML
    private TitledPane titledPaneAdvSpecialCmd;
    /**
     * Disabled by updateModelDependentComponents and only enabled by setCustomerCode for customer
     * codes outside two high-byte groups.
     */
    @FXML
    private Button btnAdvLogDel;

    @FXML
    private TitledPane titledPaneAdvAtFirmware;
    @FXML
    private TextField textFieldAdvAtFirmware;

    /**
     * Enabled by the 566/666 firmware gate; its two preview images are dimmed to 0.2 opacity
     * whenever it is disabled.
     */
    @FXML
    private TitledPane titledPaneAdvSirenTone;
    @FXML
    private HBox hBoxAdvSirenTone;
    @FXML
    public TextField textFieldAdvLowDutyCycleTimeOn;
    @FXML
    public TextField textFieldAdvLowDutyCycleTimeOff;
    /**
     * Filled in initialize with 64 entries from 100 Hz to 6400 Hz; actionButtonAdvSirenToneTx
     * packs the selected index, not the frequency.
     */
    @FXML
    public ComboBox<String> comboBoxAdvSirenFreq1;
    @FXML
    public ComboBox<String> comboBoxAdvSirenFreq2;
    /**
     * Filled with 32 entries from 100 ms to 3200 ms; the index is packed into 5 bits of the siren
     * parameter.
     */
    @FXML
    public ComboBox<String> comboBoxAdvSirenTime1;
    @FXML
    public ComboBox<String> comboBoxAdvSirenTime2;
    @FXML
    public RadioButton radioButtonAdvSirenEdge1;
    @FXML
    public RadioButton radioButtonAdvSirenEdge2;
    @FXML
    public RadioButton radioButtonAdvSirenRamp1;
    @FXML
    public RadioButton radioButtonAdvSirenRamp2;
    @FXML
    public ImageView imageViewAdvSirenTone1;
    @FXML
    public ImageView imageViewAdvSirenTone2;

    /**
     * Hidden entirely when AppCfg.showIpv6 is false; its URL, address and button follow
     * checkBoxAdvGsmIpv6 through onGsmIpv6Toggled.
     */
    @FXML
    private TitledPane titledPaneAdvGsmIpv6;
    @FXML
    public CheckBox checkBoxAdvGsmIpv6;
    @FXML
    public TextField textFieldAdvGsmIpv6Url;
    @FXML
    public TextField textFieldAdvGsmIpv6Addr;
    @FXML
    private Button buttonAdvGsmIpv6;

    @FXML
    private TitledPane titledPaneAdvCustomerCode;
    /**
     * Each item starts with "0x" and four uppercase hex digits; setCustomerCode searches for that
     * prefix and actionButtonAdvCustomerCodeWrite parses characters 2 to 5 back into a number.
     */
    @FXML
    public ComboBox<String> comboBoxAdvCustomerCode;
    @FXML
    private Button buttonAdvCustomerCodeWrite;

// tab dispositivos
    @FXML
    public SplitPane splitPaneDev;
    /**
     * Enabled only when connected and the device tab is selected; clearDev disables it at the
     * start of every selection update.
     */
    @FXML
    private AnchorPane anchorPaneDevSelected;

    /**
     * Its children are cleared in clearDev and re-added in a fixed order by updateDevSelected, and
     * actionBtnWriteDev and getDevCfg use membership in it to decide which panels are written.
     */
    @FXML
    private VBox vboxDev;
    /**
     * Each item is the raw register line as received; extractDeviceData re-parses the selected
     * item whenever it is needed.
     */
    @FXML
    private ListView<String> listViewDev;

    @FXML
    private Label lblDevType;
    @FXML
    private Label lblDevVer;
    @FXML
    private TextField editDevName;
    /**
     * Always the first child re-added to vboxDev when a row parses successfully.
     */
    @FXML
    private VBox vboxDevId;

    /**
     * Always added after the optional status panel, so partitions and zones sit between status and
     * the type-specific panels.
     */
    @FXML
    private GridPane gridPaneDevPartAndZones;
    @FXML
    private TitledPane titledPanePart;
    @FXML
    private CheckBox cbDevPart1;
    @FXML
    private CheckBox cbDevPart2;
    @FXML
    private CheckBox cbDevPart3;
    @FXML
    private CheckBox cbDevPart4;
    @FXML
    private CheckBox cbDevPart5;
    @FXML
    private CheckBox cbDevPart6;
    @FXML
    private TitledPane titledPaneZone;
    @FXML
    private CheckBox cbDevZoneH24;
    @FXML
    private CheckBox cbDevZoneTemp;
    @FXML
    private CheckBox cbDevZoneSilenc;
    @FXML
    private CheckBox cbDevZoneInibido;
    @FXML
    private CheckBox cbDevZoneStay;
    @FXML
    private CheckBox cbDevZonePortao;

    /**
     * Shown only for sensors on V5 and later models with firmware 509 or later; when present,
     * actionBtnWriteDev appends zs: to the command.
     */
    @FXML
    private TitledPane titledPaneDevZs;
    @FXML
    private CheckBox cbDevZs1;
    @FXML
    private CheckBox cbDevZs2;
    @FXML
    private CheckBox cbDevZs3;
    @FXML
    private CheckBox cbDevZs4;
    @FXML
    private CheckBox cbDevZs5;
    @FXML
    private CheckBox cbDevZs6;
    @FXML
    private CheckBox cbDevZs7;
    @FXML
    private CheckBox cbDevZs8;

    /**
     * Its presence in vboxDev is what makes actionBtnWriteDev send the cfg: field built by
     * getDevCfg.
     */
    @FXML
    private TitledPane titledPaneDevCfgLr;

    @FXML
    private TitledPane titledPaneDevCfgPresencaLr;
    @FXML
    private CheckBox checkBoxDevPresencaLrSup24h;
    /**
     * Shown instead of the presence panel for long infrared devices whose own version is 800 or
     * higher.
     */
    @FXML
    private TitledPane titledPaneDevCfgPlrExt;
    @FXML
    private CheckBox checkBoxDevPlrExtSup24h;
    @FXML
    private RadioButton radioButtonDevPlrExt0;
    @FXML
    private RadioButton radioButtonDevPlrExt1;
    @FXML
    private RadioButton radioButtonDevPlrExt2;
    @FXML
    private RadioButton radioButtonDevPlrExt3;
    @FXML
    private RadioButton radioButtonDevPlrExt4;
    @FXML
    private RadioButton radioButtonDevPlrExt5;
    @FXML
    private RadioButton radioButtonDevPlrExt6;
    @FXML
    private RadioButton radioButtonDevPlrExt7;

    /**
     * Shown for one opening-sensor type from device version 703 when the panel firmware is 514 or
     * later.
     */
    @FXML
    private TitledPane titledPaneDevShox;
    @FXML
    private CheckBox checkBoxDevSinalVidaLr;
    @FXML
    private CheckBox checkBoxDevShoxReedSwitch;
    @FXML
    private CheckBox checkBoxDevShoxSensManual;
    @FXML
    private RadioButton radioButtonDevShoxSens1;
    @FXML
    private RadioButton radioButtonDevShoxSens2;
    @FXML
    private RadioButton radioButtonDevShoxSens3;
    @FXML
    private RadioButton radioButtonDevShoxSens4;
    @FXML
    private RadioButton radioButtonDevShoxSens5;

    @FXML
    private TitledPane titledPaneDevCfgAs;
    @FXML
    private CheckBox checkBoxDevAsReedSwitch;
    @FXML
    private CheckBox checkBoxDevAsShoxSens;

    /**
     * Shown for long-range transmitters from device version 707; its inverted-logic box needs
     * version 709.
     */
    @FXML
    private TitledPane titledPaneDevCfgTxLr;
    @FXML
    private CheckBox checkBoxDevTxLrRfEnabled;
    @FXML
    private CheckBox checkBoxDevTxLrTamperEnabled;
    @FXML
    private CheckBox checkBoxDevTxLrInvertedLogic;

    /**
     * Shown for switch-type devices when the automation gate passes; a write with this panel
     * enabled but no action chosen is dropped.
     */
    @FXML
    private TitledPane titledPaneDevAutom;
    @FXML
    private RadioButton radioButtonDevAutomOn;
    @FXML
    private RadioButton radioButtonDevAutomOff;
    @FXML
    private RadioButton radioButtonDevAutomToggle;
    @FXML
    private RadioButton radioButtonDevAutomPulse;

    /**
     * Added to vboxDev only when the status gate passes; its labels are filled from Func's
     * register-status table.
     */
    @FXML
    private TitledPane titledPaneDevStat;
    @FXML
    public Separator separator1;
    @FXML
    public Separator separator2;
    @FXML
    public Separator separator3;
    @FXML
    public Separator separator4;
    @FXML
    public Separator separator5;
    @FXML
    public Label labelDevLabelBat;
    @FXML
    public Label labelDevLabelTamper;
    @FXML
    public Label labelDevLabelRssi;
    @FXML
    public Label labelDevLabelSensor;
    @FXML
    public Label labelDevBat;
    @FXML
    public Label labelDevTamper;
    @FXML
    public Label labelDevRssi;
    @FXML
    public Label labelDevSensor;
    /**
     * Toggled together with the battery and RSSI captions by showLabelDeviceMakeNewTx.
     */
    @FXML
    public Label labelDevStatMakeNewTx;
    @FXML
    public CheckBox checkBoxDevStatAutoUpdate;
    @FXML
    public HBox hBoxDevStat;
    @FXML
    public ImageView imageViewDevStat;
    @FXML
    public Label labelDevStat;

    /**
     * Always re-added near the end of vboxDev; the countdown in labelDevCadRemoto is driven by
     * setCadRemotoTimer.
     */
    @FXML
    public TitledPane titledPaneDevCadRemoto;
    @FXML
    public Label labelDevCadRemoto;
    @FXML
    public Button buttonDevCadRemoto;

    @FXML
    public TitledPane titledPaneDevLogger;
    @FXML
    public Button buttonDevLoggerTxList;
    @FXML
    public Button buttonDevLoggerTxStat;

    /**
     * Always the last child of vboxDev after a successful parse.
     */
    @FXML
    private GridPane gridPaneDevBottomButtons;
    @FXML
    private CheckBox checkBoxDevAutoUpdate;
    @FXML
    private Button btnDevCfgAdvanced;
    /**
     * Its caption decides the action in actionBtnDevDeactivate, so code that changes the caption
     * also changes what the button sends.
     */
    @FXML
    private Button btnDevDeactivate;
    @FXML
    private Button btnDevDelete;

// tab automacao
    @FXML
    public SplitPane splitPaneAutom;
    // lista de automacoes
    @FXML
    private ListView<String> listViewAutom;
    // ancora para painéis
    @FXML
    private AnchorPane anchorPaneAutomSelected;
    /**
     * Enabled in updateDevSelected only for certain device types when the panel firmware is 514 or
     * later.
     */
    @FXML
    private Button btnAutomCfgAdvanced;

    @FXML
    private TitledPane titledPaneAutomCmd;
    @FXML
    private Button btnAutomAcaoPadrao;

    @FXML
    private TitledPane titledPaneAutomDisp;
    @FXML
    private TitledPane titledPaneAutomArme;
    /**
     * Index 0 is a localized "none" placeholder added by handleBdReg; the automation write sends 0
     * for it and the device number from the item text otherwise.
     */
    @FXML
    private ComboBox<String> comboBoxAutomDisp;
    @FXML
    private ComboBox<String> comboBoxAutomArme;
    @FXML
    private Label lblAutomTempoPulso;
    @FXML
    private TextField editAutomTempoPulso;

    @FXML
    private TitledPane titledPaneAutomIr;
    /**
     * Mode for the 20 IR buttons; transmit is selected in initialize, and the mode picks CMD 9, 10
     * or 11.
     */
    @FXML
    private RadioButton rbAutomIrTransmitir, rbAutomIrCapturar, rbAutomIrApagar;
    public ToggleGroup toggleGroupAutomIr;
    /**
     * getBtnAutomIrIndex maps these buttons to 0 to 19 and actionBtnAutomIr sends that index plus
     * one.
     */
    @FXML
    private Button btnAutomIr1, btnAutomIr2, btnAutomIr3, btnAutomIr4, btnAutomIr5;
    @FXML
    private Button btnAutomIr6, btnAutomIr7, btnAutomIr8, btnAutomIr9, btnAutomIr10;
    @FXML
    private Button btnAutomIr11, btnAutomIr12, btnAutomIr13, btnAutomIr14, btnAutomIr15;
    @FXML
    private Button btnAutomIr16, btnAutomIr17, btnAutomIr18, btnAutomIr19, btnAutomIr20;

    @FXML
    private CheckBox cbAutomAutoUpdate;

    /**
     * Stored in initialize before anything else, because disableAllComponents and clearStatus,
     * called later in initialize, read strings from it.
     */
    private ResourceBundle resourceBundle;

    /**
     * Register number of the device shown in the panel, or -1; reset to -1 at the start of each
     * updateDevSelected and used by STAT requests.
     */
    private int devSelected = -1;
    /**
     * Register numbers to select in the two automation combo boxes, set through setDevAutomDisp
     * and setDevAutomArme.
     */
    private int devAutomDisp, devAutomArme;
    /**
     * Set when the user sends a BD change; the next handleBdReg call then sends BDS instead of
     * continuing the register walk, and clears the flag.
     */
    public boolean flagUserAction = false;

    /**
     * Register numbers parallel to listViewDev's items: row i of the list, element i here and row
     * i of Func's register-status table describe the same register.
     */
    private ArrayList<Integer> arrayListDev;

    /**
     * Replaced by a new Timer each time setCadRemotoTimer starts a countdown, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timerObjCadRemoto = new Timer();
    /**
     * Seconds left in the countdown; only touched on the JavaFX thread, inside Platform.runLater
     * or the caller of setCadRemotoTimer.
     */
    private int tmrCadRemoto;

    /**
     * Runs once when the FXML is loaded: resets labels, creates the toggle groups that the FXML
     * does not define, fills combo boxes and registers listeners. Child tab controllers are not
     * loaded yet, so any call into them has to wait for shownEvent.
     */
    @Override // javafx.fxml.Initializable method
    public void initialize(URL url, ResourceBundle resourceBundle) {

        this.resourceBundle = resourceBundle;
        // Must exist before disableAllComponents below, which reaches updateDevSelected and calls
        // arrayListDev.indexOf.
        arrayListDev = new ArrayList<>();

        // Set tooltips
        btnConfig.setTooltip(new Tooltip(this.resourceBundle.getString("config")));
        buttonFtp.setTooltip(new Tooltip(this.resourceBundle.getString("ftp.vetticonfig_update")));

        // Status da central
        labelMac.setText("");
        labelIp.setText("");
        labelModVer.setText("");
        labelName.setText("");
        lblTabDesc.setText(this.resourceBundle.getString("status_da_central"));
        lblStatusBar.setText("");
        lblStatusBd.setText("");
        textAreaDebug.clear();
        // Goes through setDisableProperty, whose null checks skip child controllers that
        // createTabs has not assigned yet, and ends with updateDevSelected, which finds no
        // parseable selection and shows nothing.
        disableAllComponents();
        updateFtpVisualComponents();
        clearStatus();
        // Kept hidden until updateModelDependentComponents sees firmware 659 or later on a TCP
        // link.
        titledPaneStatLocalConn.setVisible(false);
    
        // RadioButtons: Conexão central +
        toggleGroupCidProto = new ToggleGroup();
        radioButtonCidProtoGen.setToggleGroup(toggleGroupCidProto);
        radioButtonCidProtoDorratro.setToggleGroup(toggleGroupCidProto);
        // Both protocol radios start unselected; on older models the write then sends 1 for the
        // protocol because only the second radio maps to 2.
        radioButtonCidProtoGen.setSelected(false);
        radioButtonCidProtoDorratro.setSelected(false);
        toggleGroupCidPriCon = new ToggleGroup();
        rbCidPriCon1.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon2.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon3.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon4.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon5.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon6.setToggleGroup(toggleGroupCidPriCon);
        // With no priority radio selected, the CID write sends no priority parameter at all.
        rbCidPriCon1.setSelected(false);
        rbCidPriCon2.setSelected(false);
        rbCidPriCon3.setSelected(false);
        rbCidPriCon4.setSelected(false);
        rbCidPriCon5.setSelected(false);
        rbCidPriCon6.setSelected(false);

        // Conexão central +
        titledPaneCidHeartbeat.setDisable(true);

        // Parâmetros IP
        cbIpStaticPar.setSelected(false);
        cbIpStaticVar.setSelected(false);
        cbIpStaticVar.setVisible(false);
        cbIpStaticVar.setDisable(true);
        // Disabled JavaFX controls are drawn dimmed by default; this inline style keeps the
        // checkbox at full opacity.
        cbIpStaticVar.setStyle("-fx-opacity: 1");

        // Parâmetros GPRS
        cbGprsStaticPar.setSelected(false);

        // RadioButtons: Wifi ponto de acesso
        toggleGroupWifiApEncrypt = new ToggleGroup();
        rbWifiApEncryptOpen.setToggleGroup(toggleGroupWifiApEncrypt);
        rbWifiApEncryptWpa.setToggleGroup(toggleGroupWifiApEncrypt);
        rbWifiApEncryptWpa2.setToggleGroup(toggleGroupWifiApEncrypt);
        rbWifiApEncryptWpaWpa2.setToggleGroup(toggleGroupWifiApEncrypt);
        rbWifiApEncryptOpen.setSelected(false);
        rbWifiApEncryptWpa.setSelected(false);
        rbWifiApEncryptWpa2.setSelected(false);
        rbWifiApEncryptWpaWpa2.setSelected(false);

        // Dispositivos
        hBoxDevStat.setVisible(false);
        showLabelDeviceMakeNewTx(false);

        // Automação
        titledPaneAutomCmd.setDisable(true);
        titledPaneAutomDisp.setDisable(true);
        titledPaneAutomArme.setDisable(true);
        titledPaneAutomIr.setDisable(true);
        toggleGroupAutomIr = new ToggleGroup();
        rbAutomIrTransmitir.setToggleGroup(toggleGroupAutomIr);
        rbAutomIrCapturar.setToggleGroup(toggleGroupAutomIr);
        rbAutomIrApagar.setToggleGroup(toggleGroupAutomIr);
        // Transmit is the default IR mode so the IR buttons never run with no mode chosen.
        rbAutomIrTransmitir.setSelected(true);
        toggleGroupSniffer = new ToggleGroup();

        // Advanced - modo sniffer / mns
        rbAdvSnifferOff.setToggleGroup(toggleGroupSniffer);
        rbAdvSnifferPlusCid.setToggleGroup(toggleGroupSniffer);
        rbAdvSnifferOnly.setToggleGroup(toggleGroupSniffer);
        rbAdvDatabaseOnly.setToggleGroup(toggleGroupSniffer);
        rbAdvSnifferOff.setSelected(false);
        rbAdvSnifferPlusCid.setSelected(false);
        rbAdvSnifferOnly.setSelected(false);
        rbAdvDatabaseOnly.setSelected(false);

        // Advanced
        titledPaneAdvOptions.setDisable(true);
        titledPaneAdvLogger.setDisable(true);
        titledPaneAdvMns.setDisable(true);
        titledPaneAdvSniffer.setDisable(true);
        titledPaneAdvSpecialCmd.setDisable(true);
        btnAdvLogDel.setDisable(true);
        titledPaneAdvAtFirmware.setDisable(true);
        titledPaneAdvGsmIpv6.setDisable(true);
        titledPaneAdvCustomerCode.setDisable(true);
        titledPaneAdvSirenTone.setDisable(true);
        labelAdvLoggerTimestamp.setText("");
        // Dimmed previews signal that the siren tone panel is unavailable until a model enables
        // it.
        imageViewAdvSirenTone1.setOpacity(0.2);
        imageViewAdvSirenTone2.setOpacity(0.2);
        // Binding the box's minimum width to the titled pane's width makes it stretch with the
        // pane.
        hBoxAdvSirenTone.minWidthProperty().bind(titledPaneAdvSirenTone.widthProperty());

        // Advanced - códigos de clientes
        final String clientCodeStd = "0xFFFF - Padrão";
        final String clientCodeAlfa = "0x0100 - Cliente Alfa";
        final String clientCodeBetaBel = "0x0201 - Cliente Beta Belo Horizonte/MG";
        final String clientCodeBetaEs = "0x0202 - Cliente Beta ES - Espírito Santo";
        final String clientCodeBetaGo = "0x0203 - Cliente Beta GO - Goiás";
        final String clientCodeBetaBra = "0x0204 - Cliente Beta Brasília/DF";
        final String clientCodeBetaPe = "0x0205 - Cliente Beta PE - Pernambuco";
        final String clientCodeBetaRs = "0x0206 - Cliente Beta RS - Rio Grande do Sul";
        final String clientCodeBetaCe = "0x0207 - Cliente Beta CE - Ceará";
        final String clientCodeBetaRj = "0x0208 - Cliente Beta RJ - Rio de Janeiro";
        final String clientCodeBetaSp = "0x0209 - Cliente Beta SP - São Paulo";
        final String clientCodeBetaCuri = "0x020A - Cliente Beta Curitiba/PR";
        final String clientCodeBetaDvno = "0x020B - Cliente Beta Divinópolis/MG";
        final String clientCodeBetaCamp = "0x020C - Cliente Beta Campinas/SP";
        final String clientCodeBetaManau = "0x020D - Cliente Beta Manaus/AM";
        final String clientCodeBetaMaceio = "0x020E - Cliente Beta Maceió/AL";
        final String clientCodeBetaLinhares = "0x020F - Cliente Beta Linhares/ES";
        final String clientCodeBetaBcmbriu = "0x0210 - Cliente Beta Balneario Camboriu/SC";
        final String clientCodeBetaJpessoa = "0x0211 - Cliente Beta João Pessoa/PB";
        final String clientCodeBetaSalvador = "0x0212 - Cliente Beta Salvador/BA";
        final String clientCodeBetaJoinville = "0x0213 - Cliente Beta Joinville/SC";
        final String clientCodeBetaRibpreto = "0x0214 - Cliente Beta Ribeirão Preto/SP";
        final String clientCodeBetaCgrande = "0x0215 - Cliente Beta Campo Grande/MS";
        final String clientCodeBetaAracaju = "0x0216 - Cliente Beta Aracajú/SE";
        final String clientCodeBetaJoscampos = "0x0217 - Cliente Beta São José dos Campos/SP";
        final String clientCodeBetaIpatinga = "0x0218 - Cliente Beta Ipatinga/MG";
        final String clientCodeBetaSaoCaetando = "0x0219 - Cliente Beta São Caetando do Sul/SP";
        final String clientCodeBetaCaruaru = "0x021A - Cliente Beta Caruaru/PE";
        final String clientCodeBetaCuiaba = "0x021B - Cliente Beta Cuiabá/MT";
        final String clientCodeBetaItajai = "0x021C - Cliente Beta Itajaí/SC";
        final String clientCodeBetaCampFors = "0x021D - Cliente Beta Campos dos Goytacazes/RJ";
        final String clientCodeBetaTatuape = "0x021E - Cliente Beta Tatuapé/SP";
        final String clientCodeBetaLondrina = "0x021F - Cliente Beta Londrina/PR";
        final String clientCodeBetaCampina = "0x0220 - Cliente Beta Campina Grande/PB";
        final String clientCodeBetaUbaMg = "0x0221 - Cliente Beta Ubá/MG";
        final String clientCodeBetaSaoLuis = "0x0222 - Cliente Beta São Luís/MA";
        final String clientCodeBetaBelem = "0x0223 - Cliente Beta Belém/PA";
        final String clientCodeBetaGovaladares = "0x0224 - Cliente Beta Governador Valadares/MG";
        final String clientCodeBetaMontesClaros = "0x0225 - Cliente Beta Montes Claros/MG";
        final String clientCodeBetaPetrolina = "0x0226 - Cliente Beta Petrolina/PE";
        final String clientCodeBetaNiteroi = "0x0227 - Cliente Beta Niterói/RJ";
        final String clientCodeBetaNatal = "0x0228 - Cliente Beta Natal/RN";
        final String clientCodeBetaFloripa = "0x0229 - Cliente Beta Florianópolis/SC";
        final String clientCodeBetaPorto = "0x022A - Cliente Beta Porto Velho/RO";
        final String clientCodeBetaTereziana = "0x022B - Cliente Beta Teresina/PI";
        final String clientCodeGamaGo = "0x0300 - Cliente Gama Goiânia/GO (matriz)";
        final String clientCodeGamaMt = "0x0301 - Cliente Gama Cuiabá/MT";
        final String clientCodeGamaMsRio = "0x0302 - Cliente Gama Rio Verde/MS";
        final String clientCodeGamaCgrande = "0x0303 - Cliente Gama Campo Grande/MS";
        final String clientCodeDelta = "0x0400 - Cliente Delta";
        final String clientCodeEpsilon = "0x0500 - Cliente Epsilon";
        final String clientCodeZeta = "0x0600 - Cliente Zeta";
        final String clientCodeEta = "0x0700 - Cliente Eta";
        int i;
        comboBoxAdvCustomerCode.getItems().add(clientCodeStd);
        comboBoxAdvCustomerCode.getItems().add(clientCodeAlfa);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaBel);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaEs);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaGo);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaBra);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaPe);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaRs);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCe);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaRj);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaSp);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCuri);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaDvno);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCamp);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaManau);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaMaceio);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaLinhares);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaBcmbriu);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaJpessoa);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaSalvador);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaJoinville);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaRibpreto);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCgrande);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaAracaju);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaJoscampos);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaIpatinga);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaSaoCaetando);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCaruaru);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCuiaba);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaItajai);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCampFors);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaTatuape);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaLondrina);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaCampina);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaUbaMg);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaSaoLuis);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaBelem);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaGovaladares);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaMontesClaros);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaPetrolina);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaNiteroi);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaNatal);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaFloripa);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaPorto);
        comboBoxAdvCustomerCode.getItems().add(clientCodeBetaTereziana);
        comboBoxAdvCustomerCode.getItems().add(clientCodeGamaGo);
        comboBoxAdvCustomerCode.getItems().add(clientCodeGamaMt);
        comboBoxAdvCustomerCode.getItems().add(clientCodeGamaMsRio);
        comboBoxAdvCustomerCode.getItems().add(clientCodeGamaCgrande);
        comboBoxAdvCustomerCode.getItems().add(clientCodeDelta);
        comboBoxAdvCustomerCode.getItems().add(clientCodeEpsilon);
        comboBoxAdvCustomerCode.getItems().add(clientCodeZeta);
        comboBoxAdvCustomerCode.getItems().add(clientCodeEta);
        // Index 0 starts selected so the write button, governed by onCustomerCodeSelectionChanged,
        // has a valid index.
        comboBoxAdvCustomerCode.getSelectionModel().select(0);
        
        // Advanced - tom de sirene
        for (i = 1; i <= 64; i++) {
            comboBoxAdvSirenFreq1.getItems().add(String.format("%d Hz", i * 100));
            comboBoxAdvSirenFreq2.getItems().add(String.format("%d Hz", i * 100));
        }
        // Item i reads i*100 ms, giving 32 entries, which fits the 5-bit time fields in
        // actionButtonAdvSirenToneTx.
        for (i = 1; i <= 32; i++) {
            comboBoxAdvSirenTime1.getItems().add(String.format("%d ms", i * 100));
            comboBoxAdvSirenTime2.getItems().add(String.format("%d ms", i * 100));
        }

        // Código de cliente só no modo fábrica
        if (!AppCfg.modoFabrica()) {
            titledPaneAdvCustomerCode.setVisible(false);
        }
        
        // Habilitar menu IPv6
        if (!AppCfg.showIpv6()) {
            // When hidden, the Advanced read and write also skip the IPv6 parameters because both
            // check AppCfg.showIpv6.
            titledPaneAdvGsmIpv6.setVisible(false);
        }

        // Listener: Mudança na seleção das abas -------------------------------
        tabPaneMain.getSelectionModel().selectedIndexProperty().addListener(
                (ObservableValue<? extends Number> ov, Number oldIndex, Number newIndex) -> onTabChanged(ov, oldIndex, newIndex));
        // ---------------------------------------------------------------------

        // Listener: Mudança nos controles dos formulários ---------------------
        
        // CheckBox (Conexão de monitoramento): Reset canal de mensagens
        checkBoxCidReset.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov,
                Boolean oldState, Boolean newState) -> onCidResetChanged(ov, oldState, newState));
        
        // CheckBox (Conexão de monitoramento): Parâmetros IP
        cbIpStaticPar.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onIpParChanged(ov, oldState, newState));
        
        // CheckBox (Conexão de monitoramento): Parâmetros GPRS
        cbGprsStaticPar.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onGprsParChanged(ov, oldState, newState));
        
        // Radio button (advanced): Logger local
        radioButtonAdvLoggerLocal.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onLoggerLocalChanged(ov, oldState, newState));
        
        // Radio button (advanced): Logger remoto
        radioButtonAdvLoggerRemote.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onLoggerRemoteChanged(ov, oldState, newState));
        
        // Atualização automática dos dispositivos na central ------------------
        checkBoxDevAutoUpdate.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onDevAutoUpdateChanged(ov, oldState, newState));
        // ---------------------------------------------------------------------

        // Atualização automática do STATUS dos dispositivos na central --------
        checkBoxDevStatAutoUpdate.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onDevStatAutoUpdateChanged(ov, oldState, newState));
        // ---------------------------------------------------------------------

        // Atualização automática (listView: Automação)
        cbAutomAutoUpdate.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onAutomAutoUpdateChanged(ov, oldState, newState));
        
        // Foco no text field de tempo de pulso (Automação)
        editAutomTempoPulso.focusedProperty().addListener((ObservableValue<? extends Boolean> ov,
                Boolean oldState, Boolean newState) -> onAutomTempoPulsoFocusLost(ov, oldState, newState));

        // Keeps the IPv6 URL, address and request button enabled only while the IPv6 box is
        // checked.
        checkBoxAdvGsmIpv6.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> onGsmIpv6Toggled(ov, oldState, newState));

        // Disables the customer-code write button whenever no item is selected, so the write
        // handler can index the list.
        comboBoxAdvCustomerCode.getSelectionModel().selectedItemProperty().addListener((
                ObservableValue<? extends String> ov, String oldCode, String newCode) ->
                onCustomerCodeSelectionChanged(ov, oldCode, newCode));
        // ---------------------------------------------------------------------

        // Listener: Mouse e teclado na lista de dispositivos da central
        listViewDev.setOnMouseClicked((MouseEvent event) -> onDevListClick(event));
        // Pressed, released and click events all call listViewDevClickEvent, so one key stroke
        // updates the panel twice and, with status auto-update on, sends two STAT requests.
        listViewDev.setOnKeyPressed((KeyEvent event) -> onDevListKeyPressed(event));
        listViewDev.setOnKeyReleased((KeyEvent event) -> onDevListKeyReleased(event));
        // ---------------------------------------------------------------------

        // Listener: Mouse e teclado na lista de automação
        listViewAutom.setOnMouseClicked((MouseEvent event) -> onAutomListClick(event));
        // Same triple wiring for the automation list; each event re-runs updateDevSelected.
        listViewAutom.setOnKeyPressed((KeyEvent event) -> onAutomListKeyPressed(event));
        listViewAutom.setOnKeyReleased((KeyEvent event) -> onAutomListKeyReleased(event));
        // * FIM *** Listener: Mudança nos controles dos formulários ***********
    } // Fim do método initialize

    /**
     * Loads seven child views, each with a fresh FXMLLoader and a bundle for AppCfg's language and
     * region, stores each controller in a static field of Main and starts it disabled. A failing
     * load prints the stack trace and goes on to the next view.
     */
    private void createTabs() {
        try {
            FXMLLoader loader = new FXMLLoader();
            // The bundle has to be set on the loader before load, so the child FXML's resource
            // keys resolve in the chosen language.
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabArmeProg.fxml"));
            parentArmeProg = loader.load();
            Main.ctrlArmeProg = loader.getController();
            // Child views start disabled and are enabled later through setDisableProperty's
            // cascade.
            Main.ctrlArmeProg.setDisableProperty(true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabUser.fxml"));
            parentUser = loader.load();
            Main.ctrlUser = loader.getController();
            Main.ctrlUser.setDisableProperty(true);
            // Only some tabs get a caption here; others keep the text set in the main FXML.
            tabUser.setText(resourceBundle.getString("usuarios"));
            tabUser.setContent(parentUser);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabAgenda.fxml"));
            parentAgenda = loader.load();
            Main.ctrlAgenda = loader.getController();
            Main.ctrlAgenda.setDisableProperty(true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabLog.fxml"));
            parentLog = loader.load();
            Main.ctrlLog = loader.getController();
            Main.ctrlLog.setDisableProperty(true);
            tabLog.setText(resourceBundle.getString("buffer"));
            tabLog.setContent(parentLog);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabAlarm.fxml"));
            parentAlarm = loader.load();
            Main.ctrlAlarm = loader.getController();
            Main.ctrlAlarm.setDisableProperty(true);
            tabAlarm.setContent(parentAlarm);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabSuperv.fxml"));
            parentSuperv = loader.load();
            Main.ctrlSuperv = loader.getController();
            Main.ctrlSuperv.setDisableProperty(true);
            tabSuperv.setContent(parentSuperv);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabPartitions.fxml"));
            parentPartitions = loader.load();
            Main.ctrlPartitions = loader.getController();
            Main.ctrlPartitions.setDisableProperty(true);
            tabPartitions.setContent(parentPartitions);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The advanced tab starts hidden; gridPaneHeaderMiddleClick re-adds it on a Shift+Ctrl
        // click.
        tabPaneMain.getTabs().remove(tabAdvanced);
    }

    /**
     * Runs once the window is shown: creates the child tabs first, because the following lines
     * read splitPaneUser, splitPaneAgenda and splitPaneLog from their controllers, then restores
     * layout and may open the TCP dialog or start an update check.
     */
    public void shownEvent() {
        createTabs();
        AppCfg.showDebugString("------- - ***** DorratroConfig iniciado\r\n\r\n");

        if (Func.Companion.isMac())
            textAreaDebug.setFont(Font.font("Monaco", FontWeight.NORMAL, 12));
        else
            textAreaDebug.setFont(Font.font("Consolas", FontWeight.NORMAL, 13));

        // Each saved divider position is a single double applied to the first divider of its split
        // pane.
        Double dividerPos = AppCfg.getMainSplitPaneDebugPosAsDouble();
        splitPaneDebug.setDividerPositions(dividerPos);
        dividerPos = AppCfg.getMainSplitPaneDevPosAsDouble();
        splitPaneDev.setDividerPositions(dividerPos);
        dividerPos = AppCfg.getMainSplitPaneAutomPosAsDouble();
        splitPaneAutom.setDividerPositions(dividerPos);

        dividerPos = AppCfg.getUserSplitPanePosAsDouble();
        Main.ctrlUser.splitPaneUser.setDividerPositions(dividerPos);
        dividerPos = AppCfg.getAgendaSplitPanePosAsDouble();
        Main.ctrlAgenda.splitPaneAgenda.setDividerPositions(dividerPos);
        dividerPos = AppCfg.getLogSplitPanePosAsDouble();
        Main.ctrlLog.splitPaneLog.setDividerPositions(dividerPos);

        textFieldAdvAtFirmware.setText(AppCfg.getFirmwareFileName());

        // With TCP auto-start configured, the remote connection dialog opens straight away.
        if (AppCfg.isTcpAutoStart()) Main.stageTcpDialog.show();

        anchorPaneHeader.requestFocus();

        // Checks for a new version at most once a day. A stored timestamp in the future counts as
        // a full day. Example: now 1000000 and last check 900000 give a delta of 100000, at least
        // 86400, so lookForNewVersion(false) runs.
        long now = Func.Companion.currentTimestamp();
        long ftpTimestamp = AppCfg.getFtpTimestamp();
        long delta;
        if (ftpTimestamp > now) delta = 24*3600;
        else delta = now - ftpTimestamp;
        if (delta >= 24*3600) Main.ctrlFtp.lookForNewVersion(false);
    }

    /**
     * Cancels the enrollment countdown, raises AppCfg's end flag, then waits for both
     * communication threads before logging and saving properties.
     */
    public void closeEvent() {
        timerObjCadRemoto.cancel();
        AppCfg.setEndOfApp(true);
        // Empty-bodied loop that spins until isAlive reports false for both threads; nothing else
        // runs on this thread meanwhile.
        while (Main.udpCom.isAlive() || Main.tcpCom.isAlive())
            ;
        AppCfg.showDebugString("------- - ***** DorratroConfig encerrado\r\n\r\n");
        AppCfg.writeProperties();
    }

    public void resizeEvent() {
    }

    /**
     * Marks battery and RSSI as waiting for a new transmission: when visible, both captions switch
     * to their asterisk keys, turn blue and bold, and the note gets 10 px of top and bottom
     * padding; when hidden, normal captions, black text and zero padding return.
     */
    void showLabelDeviceMakeNewTx(boolean visible) {
        labelDevStatMakeNewTx.setVisible(visible);
        labelDevStatMakeNewTx.setPadding(new Insets(visible ? 10 : 0, 0, visible ? 10 : 0, 0));
        labelDevLabelBat.setText(resourceBundle.getString(visible ? "bateria_asterisco" : "bateria"));
        labelDevLabelBat.setTextFill(visible ? Color.web("#0076BB") : Color.BLACK);
        // A null family keeps the current font family while changing only the weight, at the
        // label's current size.
        labelDevLabelBat.setFont(Font.font(null, visible ? FontWeight.BOLD: FontWeight.NORMAL, labelDevLabelBat.getFont().getSize()));
        labelDevLabelRssi.setText(resourceBundle.getString(visible ? "rssi_asterisco" : "rssi"));
        labelDevLabelRssi.setTextFill(visible ? Color.web("#0076BB") : Color.BLACK);
        labelDevLabelRssi.setFont(Font.font(null, visible ? FontWeight.BOLD : FontWeight.NORMAL, labelDevLabelRssi.getFont().getSize()));
    }

    /**
     * Picks the blue icon and shows the "new version" label only when a positive FTP version is
     * greater than the running version; an unknown FTP version (0 or less) always gives the gray
     * icon.
     */
    public void updateFtpVisualComponents() {
        boolean asNewVersion = false;
        int currentVersion = Func.Companion.getFullVersion();
        int ftpVersion = AppCfg.getFtpVersion();
        if (ftpVersion > 0)
            if (ftpVersion > currentVersion) asNewVersion = true;
        String imagePath = "version-update-";
        if (asNewVersion) imagePath += "blue";
        else imagePath += "gray";
        imagePath += ".png";
        imageViewFtp.setImage(Func.Companion.getImage(imagePath));
        labelNewVersionAvailable.setVisible(asNewVersion);
    }

    /**
     * Enables the debug-port fields only with the local logger selected and the URL, port and
     * max-days fields only with remote selected; with neither selected both groups end up
     * disabled.
     */
    private void handleRadioButtonLoggerClick() {
        boolean disable = !radioButtonAdvLoggerLocal.isSelected();
        labelAdvEthernetDebugPort.setDisable(disable);
        textFieldAdvEthernetDebugPort.setDisable(disable);
        labelAdvWifiDebugPort.setDisable(disable);
        textFieldAdvWifiDebugPort.setDisable(disable);
        disable = !radioButtonAdvLoggerRemote.isSelected();
        labelAdvLoggerUrl.setDisable(disable);
        textFieldAdvLoggerUrl.setDisable(disable);
        labelAdvLoggerPortEthernet.setDisable(disable);
        textFieldAdvLoggerPortEthernet.setDisable(disable);
        labelAdvLoggerPortWifi.setDisable(disable);
        textFieldAdvLoggerPortWifi.setDisable(disable);
        labelAdvLoggerPortGprs.setDisable(disable);
        textFieldAdvLoggerPortGprs.setDisable(disable);
        labelAdvLoggerMaxDays.setDisable(disable);
        textFieldAdvLoggerMaxDays.setDisable(disable);
    }

    /**
     * Changes Write only when selectedTabItem is the current tab. The current tab comes from
     * TabPaneIdx.getEntries() indexed by tab position, so the enum order has to match the tab
     * order.
     */
    public void buttonWriteDisable(TabPaneIdx selectedTabItem, Boolean disable) {
        TabPaneIdx currentSelectedTabPaneIdx = TabPaneIdx.getEntries().get(tabPaneMain.getSelectionModel().getSelectedIndex());
        if (currentSelectedTabPaneIdx == selectedTabItem)
            btnWrite.setDisable(disable);
    }

    /**
     * AppCfg.checkAutomTempoPulso returns 0 for an invalid value, which clears the label. Values
     * of 60000 and up carry milliseconds offset by 60000, so 60250 shows "(250 ms)"; otherwise
     * only the seconds unit is shown, singular for exactly 1.
     */
    private void updateLblAutomTempoPulso() {
        int tempoPulso = AppCfg.checkAutomTempoPulso(editAutomTempoPulso.getText());
        if (tempoPulso == 0) lblAutomTempoPulso.setText("");
        else {
            if (tempoPulso >= 60000) lblAutomTempoPulso.setText(String.format("(%d ms)", tempoPulso - 60000));
            else {
                if (tempoPulso == 1) lblAutomTempoPulso.setText(resourceBundle.getString("segundo"));
                else lblAutomTempoPulso.setText(resourceBundle.getString("segundos"));
            }
        }
    }

    /**
     * Reconfigures the window and every child controller for a model and firmware version. Gates
     * are computed first, then applied to controls, then the agenda tab is swapped, and finally
     * the child controllers are updated, with either the programmed-arming or the agenda
     * controller depending on the same gate that chose the tab content.
     */
    public void updateModelDependentComponents(Comm.Model model, int firmware_version) {

        // modelos de ordinal 5 e 6 dependem da versão de firmware; a partir do 7 sempre habilitado
        int ordinal = model.ordinal();
        // Shared pattern for every flag below: ordinal 5 needs a 5xx firmware threshold, ordinal 6
        // a 6xx one, ordinal 7 and up is always enabled, and ordinals below 5 are never enabled.
        // Example: ordinal 5 on firmware 559 gets heartbeat (559) but not Dorratro-only protocol
        // (561).
        boolean cidEventoOnOffEnabled = ordinal == 5 && firmware_version >= 516 ||
                ordinal == 6 && firmware_version >= 605 ||
                ordinal >= 7;
        boolean remoteLogEnabled = ordinal == 5 && firmware_version >= 517 ||
                ordinal == 6 && firmware_version >= 606 ||
                ordinal >= 7;
        boolean forcedDtmfDialEnabled = ordinal == 5 && firmware_version >= 520 ||
                ordinal == 6 && firmware_version >= 609 ||
                ordinal >= 7;
        boolean advCustomerCodeEnabled = ordinal == 5 && firmware_version >= 551 ||
                ordinal == 6 && firmware_version >= 651 ||
                ordinal >= 7;
        boolean advSupervEnabled = ordinal == 5 && firmware_version >= 553 ||
                ordinal == 6 && firmware_version >= 653 ||
                ordinal >= 7;
        boolean advPreservarSenhaEnabled = ordinal == 5 && firmware_version >= 554 ||
                ordinal == 6 && firmware_version >= 654 ||
                ordinal >= 7;
        boolean cidResetEnabled = ordinal == 5 && firmware_version >= 556 ||
                ordinal == 6 && firmware_version >= 656 ||
                ordinal >= 7;
        boolean cidHeartbeatEnabled = ordinal == 5 && firmware_version >= 559 ||
                ordinal == 6 && firmware_version >= 659 ||
                ordinal >= 7;
        // When true, the protocol is forced. The Dorratro radio is selected and the whole protocol
        // pane is locked. When false, whatever selection the user had is left untouched.
        boolean cidProtoDorratroOnly = ordinal == 5 && firmware_version >= 561 ||
                ordinal == 6 && firmware_version >= 661 ||
                ordinal >= 7;
        boolean gprsVarEnabled = ordinal == 5 && firmware_version >= 562 ||
                ordinal == 6 && firmware_version >= 662 ||
                ordinal >= 7;
        boolean gprsOperatorEnabled = ordinal == 5 && firmware_version >= 564 ||
                ordinal == 6 && firmware_version >= 664 ||
                ordinal >= 7;
        boolean sirenToneEnabled = ordinal == 5 && firmware_version >= 566 ||
                ordinal == 6 && firmware_version >= 666 ||
                ordinal >= 7;

        // Unlike the gates above, this checks only the firmware number and the TCP transport, not
        // the model ordinal.
        titledPaneStatLocalConn.setVisible(firmware_version >= 659 && Comm.isTCP());
        checkBoxCidForcedDtmfDial.setDisable(!forcedDtmfDialEnabled);
        checkBoxCidEventoOnOffPgm.setDisable(!cidEventoOnOffEnabled);
        checkBoxCidEventoSupervisaoPgm.setDisable(!advSupervEnabled);
        checkBoxCidReset.setDisable(!cidResetEnabled);
        labelCidResetTime.setDisable(!cidResetEnabled);
        textFieldCidResetTime.setDisable(!cidResetEnabled);
        titledPaneCidHeartbeat.setDisable(!cidHeartbeatEnabled);
        // Only ever selects; when the gate is false the previous selection stays as it was,
        // including none.
        if (cidProtoDorratroOnly)
            radioButtonCidProtoDorratro.setSelected(true);
        titledPaneCidProto.setDisable(cidProtoDorratroOnly);

        // rótulos dos botões das opções de prioridade de conexão mudam dependendo do modelo
        if (model.ordinal() >= Comm.Model.SMARTALARM32_V1.ordinal()) {
            String rbcCon1 = "Ethernet + Wi-Fi + GPRS + DTMF";
            String rbcCon2 = "Ethernet + GPRS + Wi-Fi + DTMF";
            String rbcCon3 = "Wi-Fi + Ethernet + GPRS + DTMF";
            String rbcCon4 = "Wi-Fi + GPRS + Ethernet + DTMF";
            String rbcCon5 = "GPRS + Ethernet + Wi-Fi + DTMF";
            String rbcCon6 = "GPRS + Wi-Fi + Ethernet + DTMF";
            rbCidPriCon1.setText(rbcCon1);
            rbCidPriCon2.setText(rbcCon2);
            rbCidPriCon3.setText(rbcCon3);
            rbCidPriCon4.setText(rbcCon4);
            rbCidPriCon5.setText(rbcCon5);
            rbCidPriCon6.setText(rbcCon6);
            lblCidTel.setDisable(false);
            editCidTel1.setDisable(false);
            editCidTel2.setDisable(false);
        } else {
            String rbcCon1 = "Ethernet + Wi-Fi + GPRS";
            String rbcCon2 = "Ethernet + GPRS + Wi-Fi";
            String rbcCon3 = "Wi-Fi + Ethernet + GPRS";
            String rbcCon4 = "Wi-Fi + GPRS + Ethernet";
            String rbcCon5 = "GPRS + Ethernet + Wi-Fi";
            String rbcCon6 = "GPRS + Wi-Fi + Ethernet";
            rbCidPriCon1.setText(rbcCon1);
            rbCidPriCon2.setText(rbcCon2);
            rbCidPriCon3.setText(rbcCon3);
            rbCidPriCon4.setText(rbcCon4);
            rbCidPriCon5.setText(rbcCon5);
            rbCidPriCon6.setText(rbcCon6);
            lblCidTel.setDisable(true);
            editCidTel1.setDisable(true);
            editCidTel2.setDisable(true);
        }

        // servidores redundantes
        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
            lblCidServer2.setDisable(false);
            editCidServer2.setDisable(false);
            lblCidPort2.setDisable(false);
            editCidPort2.setDisable(false);
            btnResync.setDisable(false);
            checkBoxAdvAutoUpdate.setDisable(false);
        } else {
            lblCidServer2.setDisable(true);
            editCidServer2.setDisable(true);
            lblCidPort2.setDisable(true);
            editCidPort2.setDisable(true);
            btnResync.setDisable(true);
            checkBoxAdvAutoUpdate.setDisable(true);
        }

        // update preservar senha
        checkBoxAdvPreservarSenha.setDisable(!advPreservarSenhaEnabled);
        // App connection uses the heartbeat gate, while the company field shares the
        // password-preservation gate.
        checkBoxAdvAppConnectionAllowed.setDisable(!cidHeartbeatEnabled);
        labelAdvEmpresa.setDisable(!advPreservarSenhaEnabled);
        textFieldAdvEmpresa.setDisable(!advPreservarSenhaEnabled);

        // som de sirene
        titledPaneAdvSirenTone.setDisable(!sirenToneEnabled);
        imageViewAdvSirenTone1.setOpacity(!sirenToneEnabled ? 0.2 : 1);
        imageViewAdvSirenTone2.setOpacity(!sirenToneEnabled ? 0.2 : 1);

        // visibilidade do SSID no WiFi AP
        cbWifiApSsidVisible.setDisable(model.ordinal() < Comm.Model.SMARTALARM32_V4.ordinal() || firmware_version < 422);

        // variaveis do GPRS
        titledPaneGprsVar.setDisable(!gprsVarEnabled);

        // operadoras celulares
        titledPaneCellNetwork.setDisable(!gprsOperatorEnabled);

        // arme programado ou agendamento conforme o modelo
        if (!cidEventoOnOffEnabled) {
            tabAgendamento.setText(resourceBundle.getString("arme_programado"));
            tabAgendamento.setContent(parentArmeProg);
        } else {
            tabAgendamento.setText(resourceBundle.getString("agendamento"));
            tabAgendamento.setContent(parentAgenda);
        }

        // botão desativar dispositivo
        btnDevDeactivate.setVisible(model.ordinal() < Comm.Model.SMARTALARM32_V2.ordinal());

        // comandos especiais
        titledPaneAdvSpecialCmd.setDisable(model.ordinal() < Comm.Model.SMARTALARM32_V5.ordinal());

        // firmware do GPRS
        titledPaneAdvAtFirmware.setDisable(model.ordinal() < Comm.Model.SMARTALARM32_V5.ordinal());

        // gsm ipv6
        titledPaneAdvGsmIpv6.setDisable(!advSupervEnabled);

        // código de cliente
        titledPaneAdvCustomerCode.setDisable(!advCustomerCodeEnabled);

        // remote log
        btnAdvLogDel.setDisable(true);
        // Without remote logging the local radio is forced on, which through its listener also
        // re-enables the debug-port fields.
        if (remoteLogEnabled) {
            radioButtonAdvLoggerRemote.setDisable(false);
        } else {
            radioButtonAdvLoggerLocal.setSelected(true);
            radioButtonAdvLoggerRemote.setDisable(true);
        }

        // Children are updated after this controller so they see the tab content chosen above.
        Main.ctrlAlarm.updateModelDependentComponents();
        Main.ctrlSuperv.updateModelDependentComponents();
        Main.ctrlPartitions.updateModelDependentComponents();
        Main.ctrlUser.updateModelDependentComponents();
        Main.ctrlLog.updateModelDependentComponents();
        if (!cidEventoOnOffEnabled)
            Main.ctrlArmeProg.updateModelDependentComponents(model);
        else
            Main.ctrlAgenda.updateModelDependentComponents(model, firmware_version);
    }

    /**
     * The sensor types: these get editable zone flags in updateDevSelected and may get the ZS
     * panel; other types only allow the inhibit flag.
     */
    private boolean isSensor(DevType type) {
        return (type==DevType.MAG_CURTO || type==DevType.MAG_LONGO ||
                type==DevType.INFRA_CURTO || type==DevType.INFRA_LONGO ||
                type==DevType.ABERTURA_SHOX || type==DevType.ABERTURA_S ||
                type==DevType.TRANSMISSOR_LR || type == DevType.SENSOR_COM_FIO);
    }

    /**
     * Parses one register line such as 12 Stat:OK Tipo:<t> End:<a> V:<v> Nome:"Sala" p:1-3---
     * z:2---- followed by zs:, cfg: and Acao: fields. Each value ends at the next space, else the
     * next ']', else the end of text. Besides returning RegData it also writes lblDevType for OK
     * or deactivated lines that have a Tipo field. The first RegData flag tells whether the line
     * is usable.
     */
    RegData extractDeviceData(@NonNls String devInfo) {
        boolean flagSuccess = false;

        // extrai indice, status e tipo
        String indexStr = "";
        String statusStr = "";
        String typeStr = "";
        String endStr = "";
        String versionStr = "";
        String devNameStr = "";
        String zoneStr = "";
        String pStr = "";
        // Stays -1 when the index text is not a number; values outside 1 to 256 keep the parsed
        // number but skip every other field.
        int index = -1;
        RegStatus status = RegStatus.NONE;
        DevType type = DevType.NONE;
        DevZone zone = new DevZone();
        DevPart part = new DevPart();
        DevZs zsFlags = new DevZs();
        DevCfg devCfg = new DevCfg();
        Action action = Action.NONE;

        // Zone and partition layout depends on the model, so the current model is read once up
        // front.
        Comm.Model model = Comm.getModel();

        // getSelectedItem returns null with no selection; that case yields a RegData with the flag
        // false and index -1.
        if (devInfo != null) {
            int parseIndex = devInfo.indexOf(" ");
            if (parseIndex != -1) {
                // indice
                indexStr = devInfo.substring(0, parseIndex);
                try {
                    index = Integer.parseInt(indexStr);
                    // Registers are numbered 1 to 256; 256 is also the last register handleBdReg
                    // asks for on V2-style models.
                    if (index >= 1 && index <= 256) {
                        // status
                        parseIndex = devInfo.indexOf("Stat:");
                        if (parseIndex != -1) {
                            parseIndex += "Stat:".length();
                            int parseIndex2 = devInfo.indexOf(" ", parseIndex);
                            if (parseIndex2 == -1)
                                parseIndex2 = devInfo.indexOf("]", parseIndex);
                            if (parseIndex2 == -1)
                                parseIndex2 = devInfo.length();
                            statusStr = devInfo.substring(parseIndex, parseIndex2);
                            if (statusStr.equalsIgnoreCase("OK"))
                                status = RegStatus.OK;
                            else if (statusStr.equalsIgnoreCase("INV")) {
                                status = RegStatus.INVALID;
                                flagSuccess = true;
                            }
                            else if (statusStr.equalsIgnoreCase("LIV")) {
                                status = RegStatus.FREE;
                                // INVALID, FREE, DELETED and unidentified records set the first
                                // RegData flag (success: the list goes on past them) and stop
                                // here, since only OK and DEACTIVATED go on to the type.
                                flagSuccess = true;
                            }
                            else if (statusStr.equalsIgnoreCase("DEL")) {
                                status = RegStatus.DELETED;
                                flagSuccess = true;
                            }
                            else if (statusStr.equalsIgnoreCase("DES"))
                                status = RegStatus.DEACTIVATED;
                            else
                                flagSuccess = true;

                            // tipo
                            if (status == RegStatus.OK || status == RegStatus.DEACTIVATED) {
                                parseIndex = devInfo.indexOf("Tipo:");
                                if (parseIndex != -1) {
                                    parseIndex += "Tipo:".length();
                                    parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                    if (parseIndex2 == -1)
                                        parseIndex2 = devInfo.indexOf("]", parseIndex);
                                    if (parseIndex2 == -1)
                                        parseIndex2 = devInfo.length();
                                    typeStr = devInfo.substring(parseIndex, parseIndex2);
                                    type = Func.Companion.deviceStringToType(typeStr);
                                    lblDevType.setText(Comm.deviceTypeDescription(type));
                                    // The two wired-sensor registers are told apart by index: 256
                                    // gets suffix " 2", any other index " 1".
                                    if (type == DevType.SENSOR_COM_FIO) {
                                        if (index == 256) lblDevType.setText(lblDevType.getText() + " 2");
                                                    else lblDevType.setText(lblDevType.getText() + " 1");
                                    }

                                    // endereço e versão
                                    if (type != DevType.NONE) {
                                        parseIndex = devInfo.indexOf("End:");
                                        if (parseIndex != -1) {
                                            parseIndex += "End:".length();
                                            parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                            if (parseIndex2 == -1)
                                                parseIndex2 = devInfo.indexOf("]", parseIndex);
                                            if (parseIndex2 == -1)
                                                parseIndex2 = devInfo.length();
                                            endStr = devInfo.substring(parseIndex, parseIndex2);
                                            parseIndex = devInfo.indexOf("V:");
                                            if (parseIndex != -1) {
                                                parseIndex += "V:".length();
                                                parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                if (parseIndex2 == -1)
                                                    parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                if (parseIndex2 == -1)
                                                    parseIndex2 = devInfo.length();
                                                versionStr = devInfo.substring(parseIndex, parseIndex2);

                                                // nome do dispositivo
                                                parseIndex = devInfo.indexOf("Nome:\"");
                                                // The name needs both quotes; without the closing
                                                // quote nothing after the name is parsed and the
                                                // flag stays false.
                                                if (parseIndex != -1) {
                                                    parseIndex += "Nome:\"".length();
                                                    parseIndex2 = devInfo.indexOf("\"", parseIndex);
                                                    if (parseIndex2 != -1) {
                                                        devNameStr = devInfo.substring(parseIndex, parseIndex2);

                                                        // partições relacionadas
                                                        parseIndex = devInfo.indexOf("p:");
                                                        if (parseIndex != -1) {
                                                            parseIndex += "p:".length();
                                                            parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                            if (parseIndex2 == -1)
                                                                parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                            if (parseIndex2 == -1)
                                                                parseIndex2 = devInfo.length();
                                                            pStr = devInfo.substring(parseIndex, parseIndex2);
                                                            // Exactly six characters are required; any character
                                                            // other than '-' marks that partition, so "1-3---"
                                                            // sets P1 and P3. A six-character p: field is one
                                                            // way the flag becomes true.
                                                            if (pStr.length() == 6) {
                                                                part.setP1(pStr.charAt(0) != '-');
                                                                part.setP2(pStr.charAt(1) != '-');
                                                                part.setP3(pStr.charAt(2) != '-');
                                                                part.setP4(pStr.charAt(3) != '-');
                                                                part.setP5(pStr.charAt(4) != '-');
                                                                part.setP6(pStr.charAt(5) != '-');
                                                                flagSuccess = true;
                                                            }
                                                        }

                                                        // zona
                                                        if (model.ordinal() < Comm.Model.SMARTALARM32_V2.ordinal()) {
                                                            flagSuccess = true;
                                                        } else {
                                                            parseIndex = devInfo.indexOf("z:");
                                                            if (parseIndex != -1) {
                                                                parseIndex += "z:".length();
                                                                parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.length();
                                                                zoneStr = devInfo.substring(parseIndex, parseIndex2);
                                                                // Four to six characters: H24, temporary, silenced
                                                                // and inhibited always, stay from the fifth
                                                                // character, gate from the sixth only on V5 and
                                                                // later. Example "2--I-O" on V5 gives H24, inhibited
                                                                // and gate.
                                                                if (zoneStr.length() == 4 || zoneStr.length() == 5 || zoneStr.length() == 6) {
                                                                    zone.setH24(zoneStr.charAt(0) != '-');
                                                                    zone.setTemp(zoneStr.charAt(1) != '-');
                                                                    zone.setSilenc(zoneStr.charAt(2) != '-');
                                                                    zone.setInibido(zoneStr.charAt(3) != '-');
                                                                    zone.setStay(zoneStr.length() > 4 && zoneStr.charAt(4) != '-');
                                                                    if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal())
                                                                        zone.setPortao(zoneStr.length() > 5 && zoneStr.charAt(5) != '-');
                                                                    else
                                                                        zone.setPortao(false);
                                                                }
                                                            } else
                                                                flagSuccess = true;

                                                            // state de diagnostico de zona
                                                            parseIndex = devInfo.indexOf("zs:");
                                                            if (parseIndex != -1) {
                                                                parseIndex += "zs:".length();
                                                                parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.length();
                                                                String state = devInfo.substring(parseIndex, parseIndex2);
                                                                // Exactly eight characters; each non-dash character
                                                                // sets one of the eight ZS flags in order.
                                                                if (state.length() == 8) {
                                                                    zsFlags.setZs1(state.charAt(0) != '-');
                                                                    zsFlags.setZs2(state.charAt(1) != '-');
                                                                    zsFlags.setZs3(state.charAt(2) != '-');
                                                                    zsFlags.setZs4(state.charAt(3) != '-');
                                                                    zsFlags.setZs5(state.charAt(4) != '-');
                                                                    zsFlags.setZs6(state.charAt(5) != '-');
                                                                    zsFlags.setZs7(state.charAt(6) != '-');
                                                                    zsFlags.setZs8(state.charAt(7) != '-');
                                                                }
                                                            } else
                                                                flagSuccess = true;

                                                            // configurações do dispositivo
                                                            parseIndex = devInfo.indexOf("cfg:");
                                                            if (parseIndex != -1) {
                                                                parseIndex += "cfg:".length();
                                                                parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.length();
                                                                String state = devInfo.substring(parseIndex, parseIndex2);
                                                                // Two hex digits. Bit 0x80 sets the
                                                                // life-signal-disabled flag, bit 0x08 sets both the
                                                                // 24-hour supervision and reed-switch flags, and the
                                                                // low three bits give sensitivity. Example "8C"
                                                                // gives life signal disabled, both 0x08 flags true
                                                                // and sensitivity 4. Bad hex reads as 0.
                                                                if (state.length() == 2) {
                                                                    int cfgValue;
                                                                    try {
                                                                        cfgValue = Integer.parseInt(state, 16);
                                                                    } catch (NumberFormatException e) {
                                                                        cfgValue = 0;
                                                                    }
                                                                    devCfg.setSinalVidaDisabled((cfgValue & 0x080) > 0);
                                                                    devCfg.setSup24h((cfgValue & 0x08) > 0);
                                                                    devCfg.setReedSwitchDisabled((cfgValue & 0x08) > 0);
                                                                    devCfg.setSensitivity(cfgValue & 0x07);
                                                                }
                                                            } else flagSuccess = true;

                                                            // ação
                                                            parseIndex = devInfo.indexOf("Acao:");
                                                            if (parseIndex != -1) {
                                                                parseIndex += "Acao:".length();
                                                                parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.length();
                                                                String RealActionStr = devInfo.substring(parseIndex, parseIndex2);
                                                                // The action is decimal; 1 to 4 map to ON, OFF,
                                                                // TOGGLE and PULSE, and any other value, including
                                                                // unparseable text, leaves NONE.
                                                                if (!RealActionStr.isEmpty()) {
                                                                    int ActionInt;
                                                                    try {
                                                                        ActionInt = Integer.parseInt(RealActionStr);
                                                                    } catch (NumberFormatException e) {
                                                                        ActionInt = 0;
                                                                    }
                                                                    switch (ActionInt) {
                                                                        case 0x01 -> action = Action.ON;
                                                                        case 0x02 -> action = Action.OFF;
                                                                        case 0x03 -> action = Action.TOGGLE;
                                                                        case 0x04 -> action = Action.PULSE;
                                                                    }
                                                                }
                                                            } else
                                                                flagSuccess = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // Only a non-numeric index lands here; the RegData built below then carries
                    // index -1 and a false flag.
                    System.out.println("BD - erro na extracao do indice");
                }
            }
        }

        return new RegData(flagSuccess, indexStr, statusStr, typeStr, endStr, versionStr, devNameStr, zoneStr, pStr, index, status, type, zone, part, zsFlags, devCfg, action);
    }

    /**
     * Rebuilds the device panel for the selected row of the device list, or of the automation list
     * when that tab is active. It clears everything, parses the row, chooses which titled panes to
     * show from type, model, panel firmware and device version, fills their controls and status
     * labels, and finally re-adds the panes to vboxDev in a fixed order.
     */
    public void updateDevSelected() {
        /*  habilita/desabilita o painel selecionado de acordo com o item selecionado na lista */
        int idx = -1, ibatc, rssi;
        String selected = "", strBatc;
        boolean tamper;
        // Recuperar o modelo e versao para verificação das funcionalidades
        int model = Comm.getModel().ordinal();
        int version = Comm.getVersion();
        // botões de automação habilitados para as versões:
        boolean supportAutom = (model == 5 && version >= 553) || (model == 6 && version >= 653) || model >= 7;
        // frames de status habilitados para as versões:
        boolean supportStat = (model == 5 && version >= 554) || (model == 6 && version >= 654) || model >= 7;
        // limpa o painel do dispositivo selecionado
        clearDev();
        devSelected = -1;
        // controla a visibilidade dos frames
        boolean GUIpanelStatusVisible = false;
        boolean GUIpanelShoxVisible = false;
        boolean GUIpanelTxLrVisible = false;
        boolean GUIpanelAutomVisible = false;
        boolean GUIpanelZsVisible = false;
        boolean GUIpanelLrCfgVisible = false;
        boolean GUIpanelPresencaLrCfgVisible = false;
        boolean GUIpanelPlrExtCfgVisible = false;
        boolean GUIpanelAsCfgVisible = false;
        // On any other tab the selection stays an empty string, which cannot parse, so the panel
        // stays empty.
        if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal()) {
            selected = listViewDev.getSelectionModel().getSelectedItem();
        }
        if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
            selected = listViewAutom.getSelectionModel().getSelectedItem();
        }
        RegData regData = extractDeviceData(selected);
        // The status table is row-aligned with the device list (arrayListDev), not with the
        // automation list, so the row is found by register number.
        idx = arrayListDev.indexOf(regData.getRegIdx());
        if (regData.getFlagSuccess()) {
            // The type label is enabled only while connected and for a known type; it is disabled
            // again by clearDev on the next call.
            if (Comm.isConnected() && regData.getDevType() != DevType.UNKNOWN)
                lblDevType.setDisable(false);
            if ((regData.getRegStatus() == RegStatus.OK) || (regData.getRegStatus() == RegStatus.DEACTIVATED)) {
                boolean infra = (regData.getDevType() == DevType.INFRA_CURTO || regData.getDevType() == DevType.INFRA_LONGO);
                devSelected = regData.getRegIdx();
                lblDevType.setText(Comm.deviceTypeDescription(regData.getDevType()));
                // sensores com fio se diferenciam pelo índice de registro
                if (regData.getDevType() == DevType.SENSOR_COM_FIO)
                    if (regData.getRegIdx() == 256) lblDevType.setText(lblDevType.getText() + " 2");
                    else lblDevType.setText(lblDevType.getText() + " 1");
                if (regData.getRegStatus() == RegStatus.DEACTIVATED) {
                    // dispositivo desativado
                    lblDevType.setText(lblDevType.getText() + " - " + resourceBundle.getString("desativado"));
                    lblDevType.setTextFill(Color.RED);
                } else lblDevType.setTextFill(Color.BLACK);
                lblDevVer.setDisable(!Comm.isConnected() || regData.getDevType() == DevType.UNKNOWN);
                if (regData.getDevType() == DevType.SENSOR_COM_FIO)
                    lblDevVer.setText("");
                else
                    lblDevVer.setText("v" + regData.getStrVer());
                editDevName.setDisable(!Comm.isConnected() || regData.getDevType() == DevType.UNKNOWN);
                editDevName.setText(regData.getStrName());
                // Stay needs V2 and gate needs V5; both may be re-enabled or disabled again below
                // for V2 and later.
                cbDevZoneStay.setDisable(model < Comm.Model.SMARTALARM32_V2.ordinal());
                cbDevZonePortao.setDisable(model < Comm.Model.SMARTALARM32_V5.ordinal());
                if (model >= Comm.Model.SMARTALARM32_V2.ordinal()) {
                    // Zone, partition and name editing are re-enabled only for active, known
                    // devices while connected; deactivated registers stay read-only.
                    if ((regData.getRegStatus() != RegStatus.DEACTIVATED) && (regData.getDevType() != DevType.UNKNOWN) && Comm.isConnected()) {
                        editDevName.setDisable(false);
                        titledPaneZone.setDisable(false);
                        titledPanePart.setDisable(false);
                    }
                    // Non-sensors keep just the inhibit flag editable, and only that flag is
                    // loaded from the register.
                    if (!isSensor(regData.getDevType())) {
                        // se o dispositivo não for um sensor desabilita os campos não usaveis
                        cbDevZoneH24.setDisable(true);
                        cbDevZoneTemp.setDisable(true);
                        cbDevZoneSilenc.setDisable(true);
                        cbDevZoneInibido.setDisable(false);
                        cbDevZoneStay.setDisable(true);
                        cbDevZonePortao.setDisable(true);
                        cbDevZoneInibido.setSelected(regData.getDevZone().getInibido());
                    } else {
                        cbDevZoneH24.setDisable(false);
                        cbDevZoneTemp.setDisable(false);
                        cbDevZoneSilenc.setDisable(false);
                        cbDevZoneInibido.setDisable(false);
                        cbDevZoneStay.setDisable(false);
                        // Infra types cannot be gate zones, so the box is disabled and forced off
                        // even if the stored flag is set. Before V5 there is no gate flag.
                        cbDevZonePortao.setDisable(infra || model < Comm.Model.SMARTALARM32_V5.ordinal());
                        cbDevZoneH24.setSelected(regData.getDevZone().getH24());
                        cbDevZoneTemp.setSelected(regData.getDevZone().getTemp());
                        cbDevZoneSilenc.setSelected(regData.getDevZone().getSilenc());
                        cbDevZoneInibido.setSelected(regData.getDevZone().getInibido());
                        cbDevZoneStay.setSelected(regData.getDevZone().getStay());
                        cbDevZonePortao.setSelected(!infra && regData.getDevZone().getPortao());
                    }
                    // atualiza o status das partições
                    cbDevPart1.setSelected(regData.getDevPart().getP1());
                    cbDevPart2.setSelected(regData.getDevPart().getP2());
                    cbDevPart3.setSelected(regData.getDevPart().getP3());
                    cbDevPart4.setSelected(regData.getDevPart().getP4());
                    cbDevPart5.setSelected(regData.getDevPart().getP5());
                    cbDevPart6.setSelected(regData.getDevPart().getP6());
                    // The ZS panel is shown for sensors only on V5 and later with panel firmware
                    // 509 or later; its eight boxes come from the zs: field.
                    if (isSensor(regData.getDevType()) && model >= Comm.Model.SMARTALARM32_V5.ordinal() && version >= 509) {
                        // ativa a visibilidade e configura o painel ZS
                        GUIpanelZsVisible = true;
                        cbDevZs1.setSelected(regData.getDevZs().getZs1());
                        cbDevZs2.setSelected(regData.getDevZs().getZs2());
                        cbDevZs3.setSelected(regData.getDevZs().getZs3());
                        cbDevZs4.setSelected(regData.getDevZs().getZs4());
                        cbDevZs5.setSelected(regData.getDevZs().getZs5());
                        cbDevZs6.setSelected(regData.getDevZs().getZs6());
                        cbDevZs7.setSelected(regData.getDevZs().getZs7());
                        cbDevZs8.setSelected(regData.getDevZs().getZs8());
                    }
                    // devVersion is the device's own version and version is the panel firmware:
                    // isGtW checks the device against 703, isGtW2 checks the panel against 514.
                    int devVersion = Func.Companion.deviceVersionToInt(regData.getStrVer());
                    boolean isGtW = devVersion >= 703;
                    boolean isGtW2 = version >= 514;
                    boolean isPanico = regData.getDevType() == DevType.BOTAO_PANICO;
                    boolean isTeclado = regData.getDevType() == DevType.SMART_TECLADO;
                    boolean isCr = regData.getDevType() == DevType.CR4 || regData.getDevType() == DevType.CR8;
                    boolean isAberturaS = regData.getDevType() == DevType.ABERTURA_S;
                    // Panic buttons and keypads always count; four other types count only from
                    // device version 703.
                    boolean isSinalVida = regData.getDevType() == DevType.BOTAO_PANICO || regData.getDevType() == DevType.SMART_TECLADO
                            || (isGtW && (regData.getDevType() == DevType.ABERTURA_SHOX || regData.getDevType() == DevType.INFRA_LONGO || regData.getDevType() == DevType.MAG_LONGO || regData.getDevType() == DevType.TRANSMISSOR_LR));
                    boolean isSensorComFio = regData.getDevType() == DevType.SENSOR_COM_FIO;
                    boolean isSwitch = regData.getDevType() == DevType.INTERRUPTOR || regData.getDevType() == DevType.SMARTPLUG;
                    boolean isSirene = regData.getDevType() == DevType.SIRENE_SEM_FIO;
                    boolean isAberturaShox = isGtW && regData.getDevType() == DevType.ABERTURA_SHOX;
                    boolean isInfraLongo = regData.getDevType() == DevType.INFRA_LONGO;
                    boolean isTxLr = regData.getDevType() == DevType.TRANSMISSOR_LR && devVersion >= 707;
                    boolean isTxLr710 = regData.getDevType() == DevType.TRANSMISSOR_LR && devVersion >= 709;
                    // Configuração SensorLr
                    GUIpanelLrCfgVisible = isGtW2 && isSinalVida;
                    checkBoxDevSinalVidaLr.setSelected(isGtW2 && isSinalVida && !regData.getDevCfg().getSinalVidaDisabled());
                    // Configuração PresençaLr
                    GUIpanelPresencaLrCfgVisible = isGtW2 && (isInfraLongo && devVersion < 800);
                    checkBoxDevPresencaLrSup24h.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSup24h());
                    // Configuração LRExt/PLRExt
                    GUIpanelPlrExtCfgVisible = isGtW2 && (isInfraLongo && devVersion >= 800);
                    checkBoxDevPlrExtSup24h.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSup24h());
                    // Exactly one of the eight sensitivity radios matches the 3-bit value; all
                    // stay unselected when the panel gate fails or the type differs.
                    radioButtonDevPlrExt0.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x0);
                    radioButtonDevPlrExt1.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x1);
                    radioButtonDevPlrExt2.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x2);
                    radioButtonDevPlrExt3.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x3);
                    radioButtonDevPlrExt4.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x4);
                    radioButtonDevPlrExt5.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x5);
                    radioButtonDevPlrExt6.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x6);
                    radioButtonDevPlrExt7.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSensitivity() == 0x7);
                    // Configuração ShoxLr
                    GUIpanelShoxVisible = isGtW2 && isAberturaShox;
                    // Configuração Abertura S
                    GUIpanelAsCfgVisible = isAberturaS;
                    // Configuração TxLr
                    GUIpanelTxLrVisible = isTxLr;
                    // Habilitar/Desabilitar Inversão de lógica
                    checkBoxDevTxLrInvertedLogic.setDisable(!isTxLr710);
                    // Configuração ShoxLr
                    checkBoxDevShoxReedSwitch.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getReedSwitchDisabled());
                    // Sensitivity 0 means manual mode; the five sensitivity radios are then
                    // disabled and left unselected.
                    checkBoxDevShoxSensManual.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getSensitivity() == 0x0);
                    boolean manual = checkBoxDevShoxSensManual.isSelected();
                    radioButtonDevShoxSens1.setDisable(manual);
                    radioButtonDevShoxSens2.setDisable(manual);
                    radioButtonDevShoxSens3.setDisable(manual);
                    radioButtonDevShoxSens4.setDisable(manual);
                    radioButtonDevShoxSens5.setDisable(manual);
                    if (!manual) {
                        radioButtonDevShoxSens1.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getSensitivity() == 0x1);
                        radioButtonDevShoxSens2.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getSensitivity() == 0x2);
                        radioButtonDevShoxSens3.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getSensitivity() == 0x3);
                        radioButtonDevShoxSens4.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getSensitivity() == 0x4);
                        radioButtonDevShoxSens5.setSelected(isGtW2 && isAberturaShox && regData.getDevCfg().getSensitivity() == 0x5);
                    }
                    // The reed-switch box follows the 0x08 bit and the shock box is checked only
                    // for sensitivity exactly 1.
                    if (isAberturaS) {
                        checkBoxDevAsReedSwitch.setSelected(regData.getDevCfg().getReedSwitchDisabled());
                        checkBoxDevAsShoxSens.setSelected(regData.getDevCfg().getSensitivity() == 0x1);
                    } else {
                        checkBoxDevAsReedSwitch.setSelected(false);
                        checkBoxDevAsShoxSens.setSelected(false);
                    }
                    // Transmitter config reuses the sensitivity bits: bit 0 is RF, bit 1 tamper,
                    // bit 2 inverted logic, so sensitivity 5 checks RF and inverted logic but not
                    // tamper.
                    if (isTxLr) {
                        checkBoxDevTxLrRfEnabled.setSelected((regData.getDevCfg().getSensitivity() & 0x1) == 1);
                        checkBoxDevTxLrTamperEnabled.setSelected((regData.getDevCfg().getSensitivity() & 0x2) == 0x2);
                        checkBoxDevTxLrInvertedLogic.setSelected((regData.getDevCfg().getSensitivity() & 0x4) == 0x4);
                    }
                    // Configuração de automação
                    GUIpanelAutomVisible = isSwitch && supportAutom;
                    radioButtonDevAutomOn.setSelected(isSwitch && supportAutom && regData.getDevAction() == Action.ON);
                    radioButtonDevAutomOff.setSelected(isSwitch && supportAutom && regData.getDevAction() == Action.OFF);
                    radioButtonDevAutomToggle.setSelected(isSwitch && supportAutom && regData.getDevAction() == Action.TOGGLE);
                    radioButtonDevAutomPulse.setSelected(isSwitch && supportAutom && regData.getDevAction() == Action.PULSE);
                    // atualiza o frame de status
                    GUIpanelStatusVisible = supportStat;

                    // Status values come from the register-status table at idx, the row found
                    // through arrayListDev. Battery is stored in tenths of a volt, so 37 shows as
                    // "3.7 V".
                    strBatc = "%.1f V";
                    ibatc = Func.Companion.getRegStatDb().get(idx).getBat();
                    rssi = Func.Companion.getRegStatDb().get(idx).getRssi();
                    tamper = Func.Companion.getRegStatDb().get(idx).getTamper();
                    labelDevBat.setText(!supportStat ? "" : (isSensorComFio ? "---" : String.format(strBatc, (float) ibatc / 10)));
                    labelDevTamper.setText(!supportStat ? "" : ((isCr || isSwitch || isSirene || isSensorComFio) ? "---" : (tamper ? resourceBundle.getString("violada") : "ok")));
                    labelDevRssi.setText(!supportStat ? "" : (isSensorComFio ? "---" : String.valueOf(rssi)));
                    // The "make a new transmission" note appears for a wireless device whose
                    // battery and RSSI are both zero.
                    showLabelDeviceMakeNewTx(!(isSensorComFio || ibatc != 0 || rssi != 0));
                    // strBatc is reused here as the text shown when stat is false: off, normal or
                    // closed. strSensorOn holds the text for true: on, paired or open.
                    strBatc = (isSwitch || isSirene) ? resourceBundle.getString("desligado") : (infra ? resourceBundle.getString("normal") : resourceBundle.getString("fechado"));
                    String strSensorOn = (isSwitch || isSirene) ? resourceBundle.getString("ligado") : (infra ? resourceBundle.getString("pareado") : resourceBundle.getString("aberto"));
                    // Controllers, panic buttons and keypads show "---" as the sensor state.
                    labelDevSensor.setText(!supportStat ? "" : ((isCr || isPanico || isTeclado) ? "---" : (Func.Companion.getRegStatDb().get(idx).getStat() ? strSensorOn : strBatc)));
                    labelDevLabelSensor.setText((isSwitch || isSirene) ? resourceBundle.getString("status") : resourceBundle.getString("sensor"));
                    // An inhibited device, or one whose RF supervision flag is false, hides all
                    // readings and separators and shows one line with an icon instead: info for
                    // inhibited, warning otherwise.
                    boolean inibido = regData.getDevZone().getInibido();
                    boolean atualizar = (inibido || !Func.Companion.getRegStatDb().get(idx).getSupRf());
                    hBoxDevStat.setVisible(atualizar);
                    separator1.setVisible(!atualizar);
                    separator2.setVisible(!atualizar);
                    separator3.setVisible(!atualizar);
                    separator4.setVisible(!atualizar);
                    separator5.setVisible(!atualizar);
                    labelDevLabelBat.setVisible(!atualizar);
                    labelDevBat.setVisible(!atualizar);
                    labelDevLabelTamper.setVisible(!atualizar);
                    labelDevTamper.setVisible(!atualizar);
                    labelDevLabelRssi.setVisible(!atualizar);
                    labelDevRssi.setVisible(!atualizar);
                    labelDevLabelSensor.setVisible(!atualizar);
                    labelDevSensor.setVisible(!atualizar);
                    if (atualizar) {
                        String fileImg = inibido ? "infoIcon.png" : "warningIcon.png";
                        imageViewDevStat.setImage(Func.Companion.getImage(fileImg));
                        labelDevStat.setText(resourceBundle.getString(inibido ? "devices.status.inhibited" : "devices.status.missing"));
                    }
                    // Advanced config for these five types needs panel firmware 514; clearDev left
                    // both buttons disabled otherwise.
                    if (isGtW2 && (regData.getDevType() == DevType.SMARTPLUG || regData.getDevType() == DevType.VENTILADOR || regData.getDevType() == DevType.IR_CLONER
                            || regData.getDevType() == DevType.SIRENE_SEM_FIO || regData.getDevType() == DevType.INTERRUPTOR)) {
                        btnDevCfgAdvanced.setDisable(false);
                        btnAutomCfgAdvanced.setDisable(false);
                    }
                    btnAutomAcaoPadrao.setDisable(!supportAutom);
                } else { // modelos anteriores ao SMARTALARM32_V2
                    // Before V2, zone and partition panes are loaded only for sensors, and their
                    // enabled state depends on status, type and connection.
                    if (isSensor(regData.getDevType())) {
                        titledPaneZone.setDisable((regData.getRegStatus() == RegStatus.DEACTIVATED) ||
                                (regData.getDevType() == DevType.UNKNOWN) || !Comm.isConnected());
                        cbDevZoneH24.setSelected(regData.getDevZone().getH24());
                        cbDevZoneTemp.setSelected(regData.getDevZone().getTemp());
                        cbDevZoneSilenc.setSelected(regData.getDevZone().getSilenc());
                        cbDevZoneInibido.setSelected(regData.getDevZone().getInibido());
                        cbDevZoneStay.setSelected(regData.getDevZone().getStay());
                        cbDevZonePortao.setSelected(regData.getDevZone().getPortao());
                    }
                    if (isSensor(regData.getDevType())) {
                        titledPanePart.setDisable((regData.getRegStatus() == RegStatus.DEACTIVATED) ||
                                (regData.getDevType() == DevType.UNKNOWN) || !Comm.isConnected());
                        cbDevPart1.setSelected(regData.getDevPart().getP1());
                        cbDevPart2.setSelected(regData.getDevPart().getP2());
                        cbDevPart3.setSelected(regData.getDevPart().getP3());
                        cbDevPart4.setSelected(regData.getDevPart().getP4());
                        cbDevPart5.setSelected(regData.getDevPart().getP5());
                        cbDevPart6.setSelected(regData.getDevPart().getP6());
                    }
                }
            } else { // registro inválido, livre, excluído ou com status não identificado
                lblDevType.setTextFill(Color.BLACK);
                switch (regData.getRegStatus()) {
                    case INVALID:
                        lblDevType.setText(resourceBundle.getString("registro_invalido"));
                        break;
                    case FREE:
                        lblDevType.setText(resourceBundle.getString("registro_livre"));
                        break;
                    case DELETED:
                        lblDevType.setText(resourceBundle.getString("dispositivo_excluido"));
                        break;
                    default:
                        lblDevType.setText(resourceBundle.getString("status_do_registro_nao_identificado"));
                }
            }
            // Panel enabling depends on both the connection and which tab is active, because the
            // same method serves the device and automation tabs.
            if (Comm.isConnected()) {
                if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal())
                    anchorPaneDevSelected.setDisable(false);
                if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
                    anchorPaneAutomSelected.setDisable(false);
                    // IR cloners get only the IR panel; every other automation device gets the
                    // command, device and arming panels instead.
                    if (regData.getDevType() == DevType.IR_CLONER) {
                        titledPaneAutomCmd.setDisable(true);
                        titledPaneAutomDisp.setDisable(true);
                        titledPaneAutomArme.setDisable(true);
                        titledPaneAutomIr.setDisable(false);
                    } else {
                        titledPaneAutomCmd.setDisable(false);
                        titledPaneAutomDisp.setDisable(false);
                        titledPaneAutomArme.setDisable(false);
                        titledPaneAutomIr.setDisable(true);
                    }
                }
                switch (regData.getRegStatus()) {
                    case OK:
                        // From V2 the deactivate button stays hidden for active registers; earlier
                        // models offer "deactivate" for known types.
                        if (model >= Comm.Model.SMARTALARM32_V2.ordinal()) {
                            btnDevDeactivate.setVisible(false);
                        } else if (regData.getDevType() != DevType.UNKNOWN) {
                            btnDevDeactivate.setText(resourceBundle.getString("desativar"));
                            btnDevDeactivate.setVisible(true);
                            btnDevDeactivate.setDisable(false);
                        }
                        btnDevDelete.setDisable(false);
                        // Write is enabled only for active, known devices; deactivated ones can be
                        // reactivated or deleted but not written.
                        if (regData.getDevType() != DevType.UNKNOWN)
                            btnWrite.setDisable(false);
                        break;
                    case DEACTIVATED:
                        if (regData.getDevType() != DevType.UNKNOWN) {
                            btnDevDeactivate.setText(resourceBundle.getString("reativar"));
                            btnDevDeactivate.setDisable(false);
                            btnDevDeactivate.setVisible(true);
                            btnDevDelete.setDisable(false);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Configura a visibilidade dos frames do painel de dispositivo
            vboxDev.getChildren().addAll(vboxDevId);
            if (GUIpanelStatusVisible) {
                vboxDev.getChildren().addAll(titledPaneDevStat);
                titledPaneDevStat.setDisable(false);
            }
            vboxDev.getChildren().addAll(gridPaneDevPartAndZones);
            if (GUIpanelZsVisible) {
                vboxDev.getChildren().addAll(titledPaneDevZs);
                titledPaneDevZs.setDisable(false);
            }
            if (GUIpanelLrCfgVisible) {
                vboxDev.getChildren().addAll(titledPaneDevCfgLr);
                titledPaneDevCfgLr.setDisable(false);
            }
            if (GUIpanelPresencaLrCfgVisible) {
                vboxDev.getChildren().addAll(titledPaneDevCfgPresencaLr);
                titledPaneDevCfgPresencaLr.setDisable(false);
            }
            if (GUIpanelPlrExtCfgVisible) {
                vboxDev.getChildren().addAll(titledPaneDevCfgPlrExt);
                titledPaneDevCfgPlrExt.setDisable(false);
            }
            if (GUIpanelShoxVisible) {
                vboxDev.getChildren().addAll(titledPaneDevShox);
                titledPaneDevShox.setDisable(false);
            }
            if (GUIpanelAsCfgVisible) {
                vboxDev.getChildren().addAll(titledPaneDevCfgAs);
                titledPaneDevCfgAs.setDisable(false);
            }
            if (GUIpanelTxLrVisible) {
                vboxDev.getChildren().addAll(titledPaneDevCfgTxLr);
                titledPaneDevCfgTxLr.setDisable(false);
            }
            if (GUIpanelAutomVisible) {
                vboxDev.getChildren().addAll(titledPaneDevAutom);
                titledPaneDevAutom.setDisable(false);
            }
            vboxDev.getChildren().addAll(titledPaneDevCadRemoto);
            vboxDev.getChildren().addAll(gridPaneDevBottomButtons);
        }
    }

    /**
     * Enables the automation panel only for an active register while connected; it never disables
     * it.
     */
    void updateAutomSelected() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess() && regData.getRegStatus() == RegStatus.OK && Comm.isConnected()) anchorPaneAutomSelected.setDisable(false);
    }

    /**
     * Handles one register line during the device walk. It parses the line, inserts or replaces
     * its row in the three parallel structures, mirrors automation devices into the automation
     * list and several combo boxes, refreshes the panel of the visible tab, and then sends the
     * next request: BDS after a user change, the next BDX or BD while the walk goes on, or
     * Main.ctrlAlarm.deviceListUpdated when it ends.
     */
    public void handleBdReg(String strDeviceData) {
        RegData regData;
        boolean flagTempReq, flagTxBd, flagNewProtocol, flagModSmartHomeV2;
        int modIdx, fwVersion;

        modIdx = Comm.getModel().ordinal();
        fwVersion = Comm.getVersion();
        flagTxBd = false;
        // Newer firmware asks for the next register by number with BDX <idx>; older V2-style
        // firmware uses "BDX +".
        flagNewProtocol = (modIdx == 5 && fwVersion >= 562) ||
                (modIdx == 6 && fwVersion >= 662) ||
                (modIdx >= 7);

        regData = extractDeviceData(strDeviceData);
        if (regData.getFlagSuccess()) {
            Comm.Model mod = Comm.getModel();
            // V2 and later models except V3 walk every register up to 256; the other models stop
            // at the first free register.
            flagModSmartHomeV2 = (mod.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) && (mod.ordinal() != Comm.Model.SMARTALARM32_V3.ordinal());
            flagTempReq = false;
            if (flagModSmartHomeV2) {
                flagTxBd = true;
                // Register 256 is the last one, so its reply ends the walk; every lower register
                // asks for the next one.
                if (regData.getRegIdx() < 256)
                    flagTempReq = true;
            } else if (regData.getRegStatus() != RegStatus.FREE) {
                flagTxBd = true;
                flagTempReq = true;
            }
            if (flagTxBd) {
                int regIdxFound;
                // Used only by the "BD <n>" request for the other models; BDX requests pass the
                // current register instead.
                int regIdx = regData.getRegIdx() + 1;  //proximo registro, usado pelo comando BD
                regIdxFound = arrayListDev.indexOf(regData.getRegIdx());
                // The first else belongs to the flagModSmartHomeV2 test and the last one to the
                // regIdxFound test. New registers are appended to all three structures at once,
                // skipping free ones on V2-style models, while a known register only has its list
                // item and status row replaced.
                if (regIdxFound == -1)
                    if (flagModSmartHomeV2) {
                        if (regData.getRegStatus() != RegStatus.FREE) {
                            listViewDev.getItems().add(strDeviceData);
                            arrayListDev.add(regData.getRegIdx());
                            Func.Companion.getRegStatDb().add(new RegStat(regData.getRegIdx(), regData.getDevType(), Func.Companion.deviceVersionToInt(regData.getStrVer()), 0, false, false, 0, false, true));
                        }
                    } else {
                        listViewDev.getItems().add(strDeviceData);
                        arrayListDev.add(regData.getRegIdx());
                        Func.Companion.getRegStatDb().add(new RegStat(regData.getRegIdx(), regData.getDevType(), Func.Companion.deviceVersionToInt(regData.getStrVer()), 0, false, false, 0, false, true));
                    }
                else {
                    listViewDev.getItems().set(regIdxFound, strDeviceData);
                    Func.Companion.getRegStatDb().set(regIdxFound, new RegStat(regData.getRegIdx(), regData.getDevType(), Func.Companion.deviceVersionToInt(regData.getStrVer()), 0, false, false, 0, false, true));
                }
                // Selecting row 0 on the first insert gives updateDevSelected something to show.
                if (listViewDev.getSelectionModel().getSelectedIndex() == -1)
                    listViewDev.getSelectionModel().select(0);
                if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal()) {
                    updateDevSelected();
                    listViewDev.requestFocus();
                }
                // Smart plugs, switches and IR cloners are also automation devices and are
                // mirrored into the automation list.
                if ((regData.getDevType() == DevType.SMARTPLUG) || (regData.getDevType() == DevType.INTERRUPTOR) || (regData.getDevType() == DevType.IR_CLONER)) {
                    // The row that holds the same register (its text starts with the index) is
                    // replaced; a register not listed yet is appended at the end.
                    int automRow = -1;
                    for (int i = 0; i < listViewAutom.getItems().size(); i++)
                        if (listViewAutom.getItems().get(i).startsWith(regData.getStrIdx() + " ")) automRow = i;
                    if (automRow == -1)
                        listViewAutom.getItems().add(strDeviceData);
                    else
                        listViewAutom.getItems().set(automRow, strDeviceData);
                    if (regData.getDevType() != DevType.IR_CLONER) {
                        // Entries take the form "12 - <type> - <name>"; the write handlers and
                        // updateComboBox* read the number before the first space.
                        String strAddDev = regData.getStrIdx() + " - " + regData.getStrType() + " - " + regData.getStrName();
                        // Index 0 of each combo is the localized "none" entry, which the write
                        // handlers send as 0.
                        if (comboBoxAutomDisp.getItems().isEmpty()) {
                            comboBoxAutomDisp.getItems().add(resourceBundle.getString("nenhum"));
                            comboBoxAutomDisp.getSelectionModel().select(0);
                        }
                        if (!comboBoxAutomDisp.getItems().contains(strAddDev))
                            comboBoxAutomDisp.getItems().add(strAddDev);
                        // Re-applies the stored register number now that the combo may contain it.
                        updateComboBoxAutomDisp();

                        if (comboBoxAutomArme.getItems().isEmpty()) {
                            comboBoxAutomArme.getItems().add(resourceBundle.getString("nenhum"));
                            comboBoxAutomArme.getSelectionModel().select(0);
                        }
                        if (!comboBoxAutomArme.getItems().contains(strAddDev))
                            comboBoxAutomArme.getItems().add(strAddDev);
                        updateComboBoxAutomArme();

                        // The same entries go into combo boxes of the agenda and alarm
                        // controllers; IR cloners are never offered there.
                        if (!Main.ctrlAgenda.comboBoxAgendaPgm.getItems().contains(strAddDev))
                            Main.ctrlAgenda.comboBoxAgendaPgm.getItems().add(strAddDev);
                        if (!Main.ctrlAlarm.comboBoxPgm.getItems().contains(strAddDev))
                            Main.ctrlAlarm.comboBoxPgm.getItems().add(strAddDev);
                        if (!Main.ctrlAlarm.comboBoxOn.getItems().contains(strAddDev))
                            Main.ctrlAlarm.comboBoxOn.getItems().add(strAddDev);
                        if (!Main.ctrlAlarm.comboBoxOff.getItems().contains(strAddDev))
                            Main.ctrlAlarm.comboBoxOff.getItems().add(strAddDev);
                    }
                    if (listViewAutom.getSelectionModel().getSelectedIndex() == -1)
                        listViewAutom.getSelectionModel().select(0);
                    if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
                        updateDevSelected();
                        updateAutomSelected();
                        listViewAutom.requestFocus();
                    }
                }
                // After a user change, BDS is sent and the walk is not continued, so the list is
                // refreshed by the reply to that command rather than here.
                if (flagUserAction) {
                    Comm.cmd(Comm.Action.TX, "BDS", Comm.timeout());
                    flagUserAction = false;
                } else if (flagTempReq) {
                    if (flagNewProtocol)
                        Comm.cmd(Comm.Action.TX, "BDX " + regData.getRegIdx(), Comm.timeout());
                    else if (flagModSmartHomeV2)
                        Comm.cmd(Comm.Action.TX, "BDX +", Comm.timeout());
                    else
                        Comm.cmd(Comm.Action.TX, "BD " + regIdx, Comm.timeout());
                } else
                    Main.ctrlAlarm.deviceListUpdated();
            }
        }
    }

    /**
     * Selects the first item whose leading number equals devAutomDisp; if none matches, the
     * selection stays as it was, which after handleBdReg is the "none" entry.
     */
    private void updateComboBoxAutomDisp() {
        for (int i = 0; i < comboBoxAutomDisp.getItems().size(); i++) {
            String str = comboBoxAutomDisp.getItems().get(i);
            int idx = str.indexOf(" ");
            if (idx != -1) {
                String strCode = str.substring(0, idx);
                try {
                    if (Integer.parseInt(strCode) == devAutomDisp) {
                        comboBoxAutomDisp.getSelectionModel().select(i);
                        break;
                    }

                } catch (NumberFormatException e) {
                    System.out.println("ComboBoxAutoDisp - Erro na conversao para inteiro");
                }
            }
        }
    }

    /**
     * Same search for the arming combo and devAutomArme.
     */
    private void updateComboBoxAutomArme() {
        for (int i = 0; i < comboBoxAutomArme.getItems().size(); i++) {
            String str = comboBoxAutomArme.getItems().get(i);
            int idx = str.indexOf(" ");
            if (idx != -1) {
                String strCode = str.substring(0, idx);
                try {
                    if (Integer.parseInt(strCode) == devAutomArme) {
                        comboBoxAutomArme.getSelectionModel().select(i);
                        break;
                    }

                } catch (NumberFormatException e) {
                    System.out.println("ComboBoxAutoArme - Erro na conversao para inteiro");
                }
            }
        }
    }

    /**
     * Refreshes the panel for the clicked row and, with status auto-update on and a valid register
     * shown, asks for its status with code 7 on newer firmware and 6 otherwise, e.g. "STAT 7 12".
     */
    @FXML
    private void listViewDevClickEvent() {
        updateDevSelected();
        if (checkBoxDevStatAutoUpdate.isSelected() && (devSelected != -1)) {
            int cmdStat = 6;
            int mod = Comm.getModel().ordinal();
            int fwVersion = Comm.getVersion();
            boolean flagNewProtocol = (mod == 5 && fwVersion >= 562) ||
                    (mod == 6 && fwVersion >= 662) ||
                    (mod >= 7);

            if (flagNewProtocol)
                cmdStat = 7;
            Comm.cmd(Comm.Action.TX, String.format("STAT %d %d", cmdStat, devSelected), Comm.timeout());
        }
    }

    @FXML
    private void listViewAutomClickEvent() {
        updateDevSelected();
    }

    /**
     * Enables the static GPRS login, password and APN fields only while cbGprsStaticPar is
     * checked.
     */
    public void updateGprsPar() {
        if (cbGprsStaticPar.isSelected()) {
            lblGprsLoginPar.setDisable(false);
            lblGprsPswPar.setDisable(false);
            lblGprsApnPar.setDisable(false);
            editGprsLoginPar.setDisable(false);
            editGprsPswPar.setDisable(false);
            editGprsApnPar.setDisable(false);
        } else {
            lblGprsLoginPar.setDisable(true);
            lblGprsPswPar.setDisable(true);
            lblGprsApnPar.setDisable(true);
            editGprsLoginPar.setDisable(true);
            editGprsPswPar.setDisable(true);
            editGprsApnPar.setDisable(true);
        }
    }

    /**
     * Called on every tab change. Sets Read and Write per tab while connected over UDP or TCP and
     * triggers a read for tabs that need one. TabPaneIdx.NONE means the tab currently selected.
     */
    public void updateTab(TabPaneIdx tabPaneIdx) {
        int cmdReadIdx = -1;
        int modelIdx, firmwareVersion;

        modelIdx = Comm.getModel().ordinal();
        firmwareVersion = Comm.getVersion();
        boolean flagNewProtocol = (modelIdx == 5 && firmwareVersion >= 562) ||
                (modelIdx == 6 && firmwareVersion >= 662) ||
                (modelIdx >= 7);


        //sem aba indicada: usa a aba selecionada na janela Main
        if (tabPaneIdx == TabPaneIdx.NONE)
            tabPaneIdx = TabPaneIdx.getEntries().get(tabPaneMain.getSelectionModel().getSelectedIndex());
        {
            // Nothing happens while disconnected, so the buttons keep whatever state
            // setDisableProperty left.
            if (UdpCom.isConnected() || Main.tcpCom.isConnected()) {
                switch (tabPaneIdx) {
                    case STATUS:
                    case LOG:
                        btnRead.setDisable(false);
                        btnWrite.setDisable(true);
                        cmdReadIdx = tabPaneIdx.ordinal();
                        break;
                    case NET:
                        updateIpPar();
                        updateGprsPar();
                        btnRead.setDisable(false);
                        btnWrite.setDisable(false);
                        cmdReadIdx = tabPaneIdx.ordinal();
                        break;
                    case USER:
                        // Before the 550/650 gate the user tab has nothing to read or write.
                        boolean flagTabUserValid = (modelIdx == 5 && firmwareVersion >= 550) ||
                                (modelIdx == 6 && firmwareVersion >= 650) ||
                                (modelIdx >= 7);
                        if (flagTabUserValid) {
                            btnRead.setDisable(false);
                            if (Main.ctrlUser.checkBoxUserAutoUpdate.isSelected())
                                cmdReadIdx = tabPaneIdx.ordinal();
                            else
                                Main.ctrlUser.validateAllFields();
                        } else {
                            btnRead.setDisable(true);
                            btnWrite.setDisable(true);
                        }
                        break;
                    case AGENDAMENTO:
                        // Older firmware always reads and allows writing. Newer firmware reads only
                        // with auto-update on, otherwise it validates fields locally.
                        boolean flagTabAgendaValid = (modelIdx == 5 && firmwareVersion >= 516) ||
                                (modelIdx == 6 && firmwareVersion >= 605) ||
                                (modelIdx >= 7);
                        btnRead.setDisable(false);
                        if (flagTabAgendaValid) {
                            if (Main.ctrlAgenda.checkBoxAgendaAutoUpdate.isSelected())
                                cmdReadIdx = tabPaneIdx.ordinal();
                            else
                                Main.ctrlAgenda.validateAllFields();
                        } else {
                            btnWrite.setDisable(false);
                            cmdReadIdx = tabPaneIdx.ordinal();
                        }
                        break;
                    // The device read is started directly so that it goes out before the STAT
                    // request for register 1; cmdReadIdx stays -1 and no second read is issued
                    // below.
                    case DEV:
                        btnRead.setDisable(false);
                        //a leitura vem antes do pedido de STAT
                        if (checkBoxDevAutoUpdate.isSelected())
                            btnReadPressed(tabPaneIdx);
                        if (checkBoxDevStatAutoUpdate.isSelected()) {
                            Comm.cmd(Comm.Action.TX, flagNewProtocol ? "STAT 7 1" : "STAT 6 1", Comm.timeout());
                        }
                        break;
                    case AUTOM:
                        btnRead.setDisable(false);
                        btnWrite.setDisable(true);
                        if (cbAutomAutoUpdate.isSelected())
                            cmdReadIdx = tabPaneIdx.ordinal();
                        break;
                    default:
                        btnRead.setDisable(false);
                        btnWrite.setDisable(false);
                        cmdReadIdx = tabPaneIdx.ordinal();
                }
                // Passes tabPaneIdx rather than NONE, so btnReadPressed hands LOG to
                // actionBtnReadLog as a status-only read.
                if (cmdReadIdx != -1)
                    btnReadPressed(tabPaneIdx);
            }
        }
    }

    /**
     * Shows a blocking communication-failure dialog; any exception thrown by showAndWait is caught
     * and dropped, so the method always returns normally.
     */
    public void showErrorDialog() {
        Main.ctrlAlertDialog.updateText(resourceBundle.getString("falha_de_comunicacao_com_a_central"),
                resourceBundle.getString("nao_foi_possivel_concluir_a_tarefa"), CtrlAlertDialog.Img.ERROR, true,
                false);
        try {
            Main.stageAlertDialog.showAndWait();
        } catch (Exception e) {
        }
    }

    /**
     * Restores the connect captions, leaves both connect buttons usable and disables everything
     * else, including child controllers that exist.
     */
    public void disableAllComponents() {
        btnLocal.setText(resourceBundle.getString("conexao_local"));
        btnRemote.setText(resourceBundle.getString("conexao_remota"));
        btnLocal.setDisable(false);
        btnRemote.setDisable(false);
        setDisableProperty(true);
    }

    public void enableAllComponents() {
        setDisableProperty(false);
    }

    /**
     * Applies one disable flag to the whole window. With flag true everything is disabled; with
     * flag false each feature is enabled only if its model and firmware gate passes. The same flag
     * goes to every child controller that exists, and updateDevSelected re-evaluates the device
     * panel at the end.
     */
    private void setDisableProperty(boolean flag) {
        boolean flagAgenda;
        boolean flagLogger;
        boolean flagCid;
        boolean flagCustomCode;
        boolean flagMnsPar;
        boolean flagCentralCustomParam;
        boolean flagCidHeartbeat;
        boolean flagSirenTone;

        Comm.Model mod = Comm.getModel();
        int modIdx = Comm.getModel().ordinal();
        int fwVersion = Comm.getVersion();

        flagLogger = (modIdx == 5 && fwVersion >= 517) ||
                (modIdx == 6 && fwVersion >= 606) ||
                (modIdx >= 7);
        flagAgenda = (modIdx == 5 && fwVersion >= 516) ||
                (modIdx == 6 && fwVersion >= 605) ||
                (modIdx >= 7);

        flagCid = (modIdx == 5 && fwVersion >= 519) ||
                (modIdx == 6 && fwVersion >= 608) ||
                (modIdx >= 7);

        flagCustomCode = (modIdx == 5 && fwVersion >= 551) ||
                (modIdx == 6 && fwVersion >= 651) ||
                (modIdx >= 7);

        flagMnsPar = (modIdx == 5 && fwVersion >= 553) ||
                (modIdx == 6 && fwVersion >= 653) ||
                (modIdx >= 7);

        flagCentralCustomParam = (modIdx == 5 && fwVersion >= 554) ||
                (modIdx == 6 && fwVersion >= 654) ||
                (modIdx >= 7);

        flagCidHeartbeat = (modIdx == 5 && fwVersion >= 559) ||
                (modIdx == 6 && fwVersion >= 659) ||
                (modIdx >= 7);

        flagSirenTone = (modIdx == 5 && fwVersion >= 566) ||
                (modIdx == 6 && fwVersion >= 666) ||
                (modIdx >= 7);

        btnReset.setDisable(flag);
        btnAtFirmware.setDisable(flag);
        titledPaneStatRtc.setDisable(flag);
        // Stays disabled without the 554/654 gate even when enabling.
        gridPaneStatCentral.setDisable(!flagCentralCustomParam || flag);

        // Tamper and wired-siren status need model ordinal 6 or higher.
        titledPaneStatTamper.setDisable((modIdx < 6) || flag);
        titledPaneStatSirComFio.setDisable((modIdx < 6) || flag);
        buttonClockSet.setDisable(flag);
        titledPaneStatLocalConn.setDisable(flag || (fwVersion < 659));

        if(flagCid)
            titledPaneStatCid.setDisable(flag);
        else
            titledPaneStatCid.setDisable(true);
        titledPaneCidHeartbeat.setDisable(!flagCidHeartbeat || flag);
        // Below V5 the enrollment button is enabled regardless of the flag.
        if (mod.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal())
            buttonDevCadRemoto.setDisable(flag);
        else
            buttonDevCadRemoto.setDisable(false);

        if (flagLogger) {
            titledPaneDevLogger.setDisable(flag);
            buttonDevLoggerTxList.setDisable(flag);
            buttonDevLoggerTxStat.setDisable(flag);
        } else {
            titledPaneDevLogger.setDisable(true);
            buttonDevLoggerTxList.setDisable(true);
            buttonDevLoggerTxStat.setDisable(true);
        }

        // Resync is enabled only for V3 and later when enabling, and always disabled when
        // disabling.
        if (!flag)
            btnResync.setDisable(mod.ordinal() < Comm.Model.SMARTALARM32_V3.ordinal());
        else
            btnResync.setDisable(true);
        titledPaneStatPart.setDisable(flag);
        btnArmarPart.setDisable(flag);
        btnDesarmarPart.setDisable(flag);
        btnStayPart.setDisable(flag);
        btnPanicoPart.setDisable(flag);
        btnRead.setDisable(flag);
        btnWrite.setDisable(flag);
        anchorPaneDevSelected.setDisable(flag);
        anchorPaneAutomSelected.setDisable(flag);
        titledPaneAdvOptions.setDisable(flag);
        titledPaneAdvLogger.setDisable(flag);
        titledPaneAdvSniffer.setDisable(flag);
        titledPaneAdvSpecialCmd.setDisable(flag);
        titledPaneAdvAtFirmware.setDisable(flag);
        titledPaneAdvMns.setDisable(!flagMnsPar || flag);

        titledPaneAdvGsmIpv6.setDisable(!flagMnsPar || flag);
        titledPaneAdvCustomerCode.setDisable(!flagCustomCode || flag);

        titledPaneAdvSirenTone.setDisable(!flagSirenTone || flag);
        if (flagSirenTone && (!flag)) {
            imageViewAdvSirenTone1.setOpacity(1.0);
            imageViewAdvSirenTone2.setOpacity(1.0);
        } else {
            imageViewAdvSirenTone1.setOpacity(0.2);
            imageViewAdvSirenTone2.setOpacity(0.2);
        }

        if (Main.ctrlAlarm != null)
            Main.ctrlAlarm.setDisableProperty(flag);
        if (Main.ctrlSuperv != null)
            Main.ctrlSuperv.setDisableProperty(flag);
        if (Main.ctrlPartitions != null)
            Main.ctrlPartitions.setDisableProperty(flag);
        if (Main.ctrlUser != null)
            Main.ctrlUser.setDisableProperty(flag);
        // The same 516/605 gate decides which of the two scheduling controllers gets the flag,
        // matching the tab content chosen in updateModelDependentComponents.
        if (flagAgenda) {
            if (Main.ctrlAgenda != null)
                Main.ctrlAgenda.setDisableProperty(flag);
        } else {
            if (Main.ctrlArmeProg != null)
                Main.ctrlArmeProg.setDisableProperty(flag);
        }

        if (Main.ctrlLog != null)
            Main.ctrlLog.setDisableProperty(flag);
        // Re-running the device update re-enables only what the current selection allows,
        // overriding the blanket enable of anchorPaneDevSelected above.
        updateDevSelected();
    }

    /**
     * Wipes every form and list before a new connection. listViewDev, arrayListDev and the
     * register-status table are cleared together to keep their rows aligned, and the list of
     * discovered panels is cleared too.
     */
    private void clearAllComponents() {
        labelMac.setText("");
        labelIp.setText("");
        labelModVer.setText("");
        labelName.setText("");
        clearStatus();
        clearCid();
        clearNet();
        Main.ctrlAlarm.clear();
        Main.ctrlSuperv.clear();
        Main.ctrlPartitions.clear();
        Main.ctrlUser.clear();
        clearAgendamento();
        clearDev();
        clearAutom();
        clearLog();
        clearAdv();
        listViewDev.getItems().clear();
        listViewAutom.getItems().clear();
        arrayListDev.clear();
        Func.Companion.getRegStatDb().clear();
        Main.ctrlCentralList.listViewCentral.getItems().clear();
    }

    /**
     * Always shows the model after the localized prefix. From the 564/664 gate on, substrings of
     * the model text choose the 3G/4G radio caption; one family also disables the cellular network
     * pane and clears all three radios.
     */
    public void updateModemModel(String model) {
        boolean valid;
        int codeModel = Comm.getModel().ordinal();
        int codeVersion = Comm.getVersion();
        valid = ((codeModel == 5) && (codeVersion >= 564));
        valid = valid || ((codeModel == 6) && (codeVersion >= 664));
        valid = valid || (codeModel >= 7);

        //noinspection DuplicateExpressions
        String prefix = resourceBundle.getString("net.modem_model");
        Main.ctrlMain.labelGprsModemModel.setText(prefix + "  " + model);
        if (valid) {
            if (model.contains("UG96"))
                radioButtonCellNetwork3G4G.setText("3G");
            else if (model.contains("BG96"))
                radioButtonCellNetwork3G4G.setText("4G");
            else if (model.contains("BG95"))
                radioButtonCellNetwork3G4G.setText("4G");
            else if (model.contains("EG912Y"))
                radioButtonCellNetwork3G4G.setText("4G");
            else if (model.contains("EG915U"))
                radioButtonCellNetwork3G4G.setText("4G");
            else if (model.contains("865")) {
                radioButtonCellNetwork3G4G.setText("3G/4G");
                titledPaneCellNetwork.setDisable(true);
                radioButtonCellNetworkAuto.setSelected(false);
                radioButtonCellNetwork2G.setSelected(false);
                radioButtonCellNetwork3G4G.setSelected(false);
            } else
                radioButtonCellNetwork3G4G.setText("3G/4G");
        }
    }

    /**
     * Disables everything first. A connected UDP link is closed; otherwise the forms are cleared
     * and the window listing local panels opens.
     */
    @FXML
    public void actionBtnLocal() {
        disableAllComponents();
        if (UdpCom.isConnected()) {
            UdpCom.closeConnection();
        } else {
            clearAllComponents();
            Main.stageCentralList.show();
        }
    }

    /**
     * Unlike the local button, components are disabled only when a TCP connection is dropped;
     * otherwise forms are cleared and the TCP dialog opens.
     */
    @FXML
    public void actionBtnRemote() {
        if (Main.tcpCom.isConnected()) {
            Main.tcpCom.disconnect();
            disableAllComponents();
        } else {
            clearAllComponents();
            Main.stageTcpDialog.show();
        }
    }

    @FXML
    public void actionBtnConfig() {
        Main.stageConfig.show();
    }

    @FXML
    public void actionButtonFtp() {
        Main.stageFtp.show();
    }

    @FXML
    public void labelNewVersionAvailableMouseClicked(MouseEvent event) {
        // Only a double click opens the update window.
        if (event.getClickCount() == 2)
            Main.stageFtp.show();
    }

    /**
     * Models up to V2 use the numeric PAR form and later ones the CMD form, sent with a zero
     * timeout.
     */
    @FXML
    public void actionBtnReset() {
        if (Comm.getModel().ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal())
            Comm.cmd(Comm.Action.TX, "PAR 1", 0);
        else
            Comm.cmd(Comm.Action.TX, "CMD 1 0", 0);
    }

    @FXML
    public void actionBtnAtFirmware() {
        if (Comm.getModel().ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal())
            Comm.cmd(Comm.Action.TX, "PAR 1 1000", Comm.timeout());
        else
            Comm.cmd(Comm.Action.TX, "CMD 6", Comm.timeout());
    }

    @FXML
    public void actionBtnResync() {
        Comm.cmd(Comm.Action.TX, "CMD 5", Comm.timeout());
    }

    /**
     * Blanks the status labels and local-connection radios and restores the "until" caption and
     * color.
     */
    private void clearStatus() {
        lblStatP1.setText("");
        lblStatP2.setText("");
        lblStatP3.setText("");
        lblStatP4.setText("");
        lblStatP5.setText("");
        lblStatP6.setText("");
        labelStatTensaoFonte.setText("");
        labelStatTensaoBat.setText("");
        labelStatTamper.setText("");
        labelStatSirComFio.setText("");
        labelStatDateTime.setText("");
        labelDevCadRemoto.setText("");
        labelStatCid.setText("-");
        labelStatModem.setText("-");
        radioButtonStatLocalConnNot.setSelected(false);
        radioButtonStatLocalConnAlways.setSelected(false);
        radioButtonStatLocalConnUntil.setSelected(false);
        radioButtonStatLocalConnUntil.setText(resourceBundle.getString("conexao_local_vetticonfig_permitido_ate"));
        radioButtonStatLocalConnUntil.setTextFill(Color.BLACK);
    }

    @FXML
    public void actionBtnRead() {
        btnReadPressed(TabPaneIdx.NONE);
    }

    /**
     * Resolves NONE to the selected tab, then dispatches to the tab's read while a UDP or TCP link
     * is up. A LOG read from the button (NONE) becomes a full read, while an explicit LOG from
     * updateTab becomes a status-only read.
     */
    public void btnReadPressed(TabPaneIdx tabPaneIdxSelected) {
        TabPaneIdx tabPaneIdx = tabPaneIdxSelected;
        if (tabPaneIdx == TabPaneIdx.NONE)
            tabPaneIdx = TabPaneIdx.getEntries()
                    .get(tabPaneMain.getSelectionModel().getSelectedIndex());
        if (UdpCom.isConnected() || Main.tcpCom.isConnected()) {
            switch (tabPaneIdx) {
                case NONE:
                    break;
                case STATUS:
                    actionBtnReadStatus();
                    break;
                case LOG:
                    // the log reader gets the index as requested, before the selected tab is resolved
                    actionBtnReadLog(tabPaneIdxSelected);
                    break;
                case NET:
                    actionBtnReadNet();
                    break;
                case USER:
                    actionBtnReadUser();
                    break;
                case AGENDAMENTO:
                    actionBtnReadAgendamento();
                    break;
                case DEV:
                    actionBtnReadDev();
                    break;
                case AUTOM:
                    actionBtnReadAutom();
                    break;
                case CID:
                    actionBtnReadCid();
                    break;
                case ALARM:
                    Main.ctrlAlarm.read();
                    break;
                case SUPERV:
                    Main.ctrlSuperv.read();
                    break;
                case PARTITIONS:
                    Main.ctrlPartitions.read();
                    break;
                case ADVANCED:
                    actionBtnReadAdv();
                    break;
                default:
                    break;
            }
        }
    }

    @FXML
    public void actionBtnWrite() {
        btnWritePressed(TabPaneIdx.NONE);
    }

    /**
     * Dispatches the write for the chosen tab; this checks Comm.isConnected rather than the UDP
     * and TCP flags used for reads. Status, log and automation tabs have nothing to write here.
     */
    public void btnWritePressed(TabPaneIdx tabPaneIdxSelected) {
        if (tabPaneIdxSelected == TabPaneIdx.NONE)
            tabPaneIdxSelected = TabPaneIdx.getEntries()
                    .get(tabPaneMain.getSelectionModel().getSelectedIndex());
        if (Comm.isConnected()) {
            switch (tabPaneIdxSelected) {
                case NONE:
                case STATUS:
                case LOG:
                case AUTOM:
                    break;
                case NET:
                    actionBtnWriteNet();
                    break;
                case USER:
                    actionBtnWriteUser();
                    break;
                case AGENDAMENTO:
                    actionBtnWriteAgendamento();
                    break;
                case DEV:
                    actionBtnWriteDev();
                    break;
                case CID:
                    actionBtnWriteCid();
                    break;
                case ALARM:
                    Main.ctrlAlarm.write();
                    break;
                case SUPERV:
                    Main.ctrlSuperv.write();
                    break;
                case PARTITIONS:
                    Main.ctrlPartitions.write();
                    break;
                case ADVANCED:
                    actionBtnWriteAdv();
                    break;
                default:
                    break;
            }
        }
    }

    @FXML
    public void actionButtonClockSet() {
        Main.stageClockSet.show();
    }


    /**
     * Sends LOCAL with eight hex digits: 00000000 for never, FFFFFFFF for always, or a unix time
     * for "until". Example: now 0x65000000 with the 4-hour toggle adds 14400 and sends "LOCAL
     * 65003840". With no toggle selected, one hour is used and the 1-hour toggle gets selected.
     */
    @FXML
    public void actionRadioButtonStatLocalConn() {
        if (radioButtonStatLocalConnNot.isSelected())    // Local connection always disabled
            Comm.cmd(Comm.Action.TX, "LOCAL 00000000", Comm.timeout());
        else if (radioButtonStatLocalConnAlways.isSelected())    // Local connection always enabled
            Comm.cmd(Comm.Action.TX, "LOCAL FFFFFFFF", Comm.timeout());
        else if (radioButtonStatLocalConnUntil.isSelected()) {    // Local connection allowed until dateTime
            long unixtime = Func.Companion.currentTimestamp();
            // A timestamp of 0 or less gets no hours added and is sent as it is.
            if (unixtime > 0) {
                if (toggleButtonStatLocalConn4.isSelected())
                    unixtime += 4 * 3600;
                else if (toggleButtonStatLocalConn12.isSelected())
                    unixtime += 12 * 3600;
                else if (toggleButtonStatLocalConn24.isSelected())
                    unixtime += 24 * 3600;
                else {
                    unixtime += 3600;
                    toggleButtonStatLocalConn1.setSelected(true);
                }
            }
            Comm.cmd(Comm.Action.TX, String.format("LOCAL %08X", unixtime), Comm.timeout());
        }
    }

    @FXML
    public void actionToggleButtonStatLocalConn() {
        // Pressing an hour toggle implies the "until" option, so it is selected before the command
        // is rebuilt.
        radioButtonStatLocalConnUntil.setSelected(true);
        actionRadioButtonStatLocalConn();
    }

    @FXML
    public void actionButtonDevStatUpdate() {
        // Requests status for the device currently shown; code 7 on newer firmware and 6
        // otherwise.
        if (devSelected != -1) {
            // request 'getDevStatus'
            boolean valid;
            int codeModel = Comm.getModel().ordinal();
            int codeVersion = Comm.getVersion();
            valid = ((codeModel == 5) && (codeVersion >= 562));
            valid = valid || ((codeModel == 6) && (codeVersion >= 662));
            valid = valid || (codeModel >= 7);
            int code = valid ? 7 : 6;
            Comm.cmd(Comm.Action.TX, String.format("STAT %d %d", code, devSelected), Comm.timeout());
        }
    }

    @FXML
    public void actionButtonDevCadRemoto() {
        Comm.cmd(Comm.Action.TX, "CMD 8", Comm.timeout());
    }

    @FXML
    public void actionButtonDevLoggerTxList() {
        Comm.cmd(Comm.Action.TX, "CMD 17", Comm.timeout());
    }

    @FXML
    public void actionButtonDevLoggerTxStat() {
        Comm.cmd(Comm.Action.TX, "CMD 19", Comm.timeout());
    }


    /**
     * Starts or stops the enrollment countdown shown on buttonDevCadRemoto. A positive value shows
     * it and starts a one-second timer that decrements it on the JavaFX thread; zero or less stops
     * at once. Example: 3 shows 3, then 2 and 1, and on the third tick reaches 0, hides the label
     * and restores the start caption.
     */
    public void setCadRemotoTimer(int value) {

        Image imagePlay = Func.Companion.getImage("Play.png");
        Image imageStop = Func.Companion.getImage("Stop.png");

        TimerTask timerTaskObj = new TimerTask() {
            @SuppressWarnings("Convert2Lambda")
            @Override
            public void run() {
                // execute once in FX Application Thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (tmrCadRemoto > 0)
                            tmrCadRemoto--;
                        if (tmrCadRemoto == 0) {
                            // Inside the anonymous Runnable, cancel() resolves to the enclosing
                            // TimerTask, so only this task stops; the Timer thread stays until the
                            // next setCadRemotoTimer or closeEvent cancels it.
                            cancel(); // cancel TimerTask
                            labelDevCadRemoto.setVisible(false);
                            buttonDevCadRemoto.setText(resourceBundle.getString("iniciar"));
                            buttonDevCadRemoto.setGraphic(new ImageView(imagePlay));
                        } else {
                            labelDevCadRemoto.setText(String.valueOf(tmrCadRemoto));
                        }
                    }
                });
            }
        };

        // The old Timer is cancelled in both branches; a cancelled Timer cannot schedule again, so
        // a fresh one is created before scheduling.
        timerObjCadRemoto.cancel(); // cancel previously scheduled tasks
        if (value <= 0) {
            labelDevCadRemoto.setVisible(false);
            buttonDevCadRemoto.setText(resourceBundle.getString("iniciar"));
            buttonDevCadRemoto.setGraphic(new ImageView(imagePlay));
        } else {
            tmrCadRemoto = value;
            labelDevCadRemoto.setText(String.valueOf(tmrCadRemoto));
            labelDevCadRemoto.setVisible(true);
            buttonDevCadRemoto.setText(resourceBundle.getString("encerrar"));
            buttonDevCadRemoto.setGraphic(new ImageView(imageStop));

            timerObjCadRemoto = new Timer();
            timerObjCadRemoto.schedule(timerTaskObj, 1000, 1000); // 1 segundo
        }
    }

    /**
     * Clears the status view and requests status. Models up to V2 send one PAR 2; later ones send
     * CMD 2, CMD 7 from V4, STAT 4 when the 519/608 gate passes, and LOCAL when firmware is 659 or
     * later over TCP.
     */
    public void actionBtnReadStatus() {
        clearStatus();

        boolean valid;
        int codeModel = Comm.getModel().ordinal();
        int codeVersion = Comm.getVersion();
        valid = ((codeModel == 5) && (codeVersion >= 519));
        valid = valid || ((codeModel == 6) && (codeVersion >= 608));
        valid = valid || (codeModel >= 7);

        Comm.Model model = Comm.getModel();
        if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal())
            Comm.cmd(Comm.Action.TX, "PAR 2", Comm.timeout());  // status
        else {
            Comm.cmd(Comm.Action.TX, "CMD 2", Comm.timeout());  // status
            if (model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal())
                Comm.cmd(Comm.Action.TX, "CMD 7", Comm.timeout());
            if (valid)
                Comm.cmd(Comm.Action.TX, "STAT 4", Comm.timeout());
            if ((codeVersion >= 659) && Comm.isTCP())
                Comm.cmd(Comm.Action.TX, "LOCAL", Comm.timeout());  // localConn
        }
    }

    /**
     * Clears every CID field and leaves both protocol radios unselected.
     */
    private void clearCid() {
        editCidServer1.clear();
        editCidServer2.clear();
        editCidPort1.clear();
        editCidPort2.clear();
        editCidAccount.clear();
        editCidInterval.clear();
        editCidTel1.clear();
        editCidTel2.clear();
        textFieldCidResetTime.clear();
        checkBoxCidForcedDtmfDial.setSelected(false);
        checkBoxCidEventoOnOffPgm.setSelected(false);
        checkBoxCidEventoSupervisaoPgm.setSelected(false);
        checkBoxCidReset.setSelected(false);
        radioButtonCidProtoGen.setSelected(false);
        radioButtonCidProtoDorratro.setSelected(false);
        textFieldCidHeartbeatEthernet.clear();
        textFieldCidHeartbeatGprs.clear();
        textFieldCidHeartbeatWifi.clear();
    }

    public void actionBtnReadCid() {
        clearCid();

        Comm.Model model = Comm.getModel();
        int codeModel = model.ordinal();
        int codeVersion = Comm.getVersion();

        // Each gate below has its own thresholds for ordinals 5 and 6, and ordinal 7 and up passes
        // all of them. For example, version 555 on ordinal 5 passes newCidParams, forcedDial and
        // supervisionEvent but not resetTime, heartbeat or cidProtoHex.
        boolean newCidParams = ((codeModel == 5) && (codeVersion >= 516)) ||
                ((codeModel == 6) && (codeVersion >= 605)) ||
                (codeModel >= 7);

        boolean forcedDial = ((codeModel == 5) && (codeVersion >= 520)) ||
                ((codeModel == 6) && (codeVersion >= 609)) ||
                (codeModel >= 7);

        boolean supervisionEvent = ((codeModel == 5) && (codeVersion >= 553)) ||
                ((codeModel == 6) && (codeVersion >= 653)) ||
                (codeModel >= 7);

        boolean resetTime = ((codeModel == 5) && (codeVersion >= 556)) ||
                ((codeModel == 6) && (codeVersion >= 656)) ||
                (codeModel >= 7);

        boolean heartbeat = ((codeModel == 5) && (codeVersion >= 559)) ||
                ((codeModel == 6) && (codeVersion >= 659)) ||
                (codeModel >= 7);

        boolean cidProtoHex = ((codeModel == 5) && (codeVersion >= 561)) ||
                ((codeModel == 6) && (codeVersion >= 661)) ||
                (codeModel >= 7);

        // Models up to V2 use short numeric parameter ids; V3 and later use eight-hex-digit ids,
        // the same ones actionBtnWriteCid sends.
        if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 111", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 112", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 113", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 115", Comm.timeout());
        }
        // Phone numbers exist only on V1 and V2 in the short-id scheme.
        if ((model.ordinal() >= Comm.Model.SMARTALARM32_V1.ordinal()) && (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal())) {
            Comm.cmd(Comm.Action.TX, "PAR 21", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 22", Comm.timeout());
        }
        if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 66", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 114", Comm.timeout());
        }
        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR E1060000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR B1050000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR E10B0000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR B1090000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR B1060000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR B1070000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR E9020001", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR E9020002", Comm.timeout());
            if (forcedDial)
                Comm.cmd(Comm.Action.TX, "PAR 911F0000", Comm.timeout());
            if (newCidParams)
                Comm.cmd(Comm.Action.TX, "PAR 911A0000", Comm.timeout());
            if (supervisionEvent)
                Comm.cmd(Comm.Action.TX, "PAR 91210000", Comm.timeout());
            if (resetTime)
                Comm.cmd(Comm.Action.TX, "PAR B1180000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR A1070000", Comm.timeout());
            // This gate is inverted: the parameter is requested only when the firmware is older
            // than the cidProtoHex thresholds.
            if (!cidProtoHex)
                Comm.cmd(Comm.Action.TX, "PAR A10A0000", Comm.timeout());
            if (heartbeat) {
                Comm.cmd(Comm.Action.TX, "PAR B1190000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B11A0000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B11B0000", Comm.timeout());
            }
        }
    }

	// button write
	public void actionBtnWriteCid() {
		// Writes the CID form using the same gates as the read. Account (hex) and interval
		// (decimal) are parsed before anything is sent, so a bad value in either stops the whole
		// write and only prints a message.
		Comm.Model model = Comm.getModel();
		int ordinal = model.ordinal();
		int version = Comm.getVersion();
		boolean newCidParams =
				(ordinal == 5 && version >= 516) ||
						(ordinal == 6 && version >= 605) ||
						(ordinal >= 7);
		boolean forcedDial =
				(ordinal == 5 && version >= 520) ||
						(ordinal == 6 && version >= 609) ||
						(ordinal >= 7);
		boolean supervisionEvent =
				(ordinal == 5 && version >= 553) ||
						(ordinal == 6 && version >= 653) ||
						(ordinal >= 7);
		boolean resetTime =
				(ordinal == 5 && version >= 556) ||
						(ordinal == 6 && version >= 656) ||
						(ordinal >= 7);
		boolean heartbeat =
				(ordinal == 5 && version >= 559) ||
						(ordinal == 6 && version >= 659) ||
						(ordinal >= 7);
		boolean cidProtoHex =
				(ordinal == 5 && version >= 561) ||
						(ordinal == 6 && version >= 661) ||
						(ordinal >= 7);

		try {
			// The account is parsed as hex and sent in decimal: "1A2B" becomes 6699.
			int account = Integer.parseInt(editCidAccount.getText(), 16);
			int interval = Integer.parseInt(editCidInterval.getText());
			if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal()) {
				Comm.cmd(Comm.Action.TX, "PAR 111 \"" + editCidServer1.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR 112 " + editCidPort1.getText(), Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR 113 " + account, Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR 115 " + interval, Comm.timeout());
				// Inside the branch for models up to V2, phones are written only from V1 on,
				// matching the read.
				if (model.ordinal() >= Comm.Model.SMARTALARM32_V1.ordinal()) {
					Comm.cmd(Comm.Action.TX, "PAR 21 \"" + editCidTel1.getText() + "\"", Comm.timeout());
					Comm.cmd(Comm.Action.TX, "PAR 22 \"" + editCidTel2.getText() + "\"", Comm.timeout());
				}
				if (rbCidPriCon1.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 1", Comm.timeout());
				else if (rbCidPriCon2.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 2", Comm.timeout());
				else if (rbCidPriCon3.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 3", Comm.timeout());
				else if (rbCidPriCon4.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 4", Comm.timeout());
				else if (rbCidPriCon5.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 5", Comm.timeout());
				else if (rbCidPriCon6.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 6", Comm.timeout());
				// Old models get 2 when the second protocol radio is selected and 1 in every other
				// case, including no selection.
				if (radioButtonCidProtoDorratro.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 114 2", Comm.timeout());
				else
					Comm.cmd(Comm.Action.TX, "PAR 114 1", Comm.timeout());
			} else {
				Comm.cmd(Comm.Action.TX, "PAR E1060000 \"" + editCidServer1.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1050000 " + editCidPort1.getText(), Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR E10B0000 \"" + editCidServer2.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1090000 " + editCidPort2.getText(), Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1060000 " + account, Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1070000 " + interval, Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR E9020001 \"" + editCidTel1.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR E9020002 \"" + editCidTel2.getText() + "\"", Comm.timeout());
				if (forcedDial) {
					if (checkBoxCidForcedDtmfDial.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR 911F0000 1", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR 911F0000 0", Comm.timeout());
				}
				if (newCidParams) {
					// This flag is written inverted: checked sends 0, unchecked sends 1.
					if (checkBoxCidEventoOnOffPgm.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR 911A0000 0", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR 911A0000 1", Comm.timeout());
				}
				if (supervisionEvent) {
					if (checkBoxCidEventoSupervisaoPgm.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR 91210000 1", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR 91210000 0", Comm.timeout());
				}
				if (resetTime) {
					// reset time "HH:MM", defaults to 03:33
					int h = 3;
					int m = 33;

					CharSequence cs = textFieldCidResetTime.getCharacters();
					if (
							cs.length() == 5 &&
									Character.isDigit(cs.charAt(0)) &&
									Character.isDigit(cs.charAt(1)) &&
									cs.charAt(2) == ':' &&
									Character.isDigit(cs.charAt(3)) &&
									Character.isDigit(cs.charAt(4))
					) {
						h = Integer.parseInt(textFieldCidResetTime.getText().substring(0, 2));
						m = Integer.parseInt(textFieldCidResetTime.getText().substring(3, 5));
						if (h > 23 || m > 59) {
							h = 3;
							m = 33;
						}
					}

					// hour in the high byte, minute in the low byte, bit 15 enables the reset
					int value = h * 256 + m;

					// Example: "22:15" with reset enabled gives 22*256+15+32768 = 38415;
					// setCidResetTime decodes the same layout.
					if (checkBoxCidReset.isSelected())
						value += 32768;
					Comm.cmd(Comm.Action.TX, "PAR B1180000 " + value, Comm.timeout());
				}
				if (rbCidPriCon1.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 1", Comm.timeout());
				else if (rbCidPriCon2.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 2", Comm.timeout());
				else if (rbCidPriCon3.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 3", Comm.timeout());
				else if (rbCidPriCon4.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 4", Comm.timeout());
				else if (rbCidPriCon5.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 5", Comm.timeout());
				else if (rbCidPriCon6.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 6", Comm.timeout());

				// Only firmware below the cidProtoHex gate receives the protocol parameter; newer
				// firmware gets none.
				if (!cidProtoHex) {
					if (radioButtonCidProtoDorratro.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR A10A0000 2", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR A10A0000 1", Comm.timeout());
				}

				// network heartbeat
				if (heartbeat) {
					// convertToInt returns -1 for text that is not a number, and such heartbeat
					// fields are skipped, not sent as -1.
					int val = Func.Companion.convertToInt(textFieldCidHeartbeatEthernet.getText(), -1);
					if (val != -1)
						Comm.cmd(Comm.Action.TX, "PAR B1190000 " + val, Comm.timeout());
					val = Func.Companion.convertToInt(textFieldCidHeartbeatGprs.getText(), -1);
					if (val != -1)
						Comm.cmd(Comm.Action.TX, "PAR B11A0000 " + val, Comm.timeout());
					val = Func.Companion.convertToInt(textFieldCidHeartbeatWifi.getText(), -1);
					if (val != -1)
						Comm.cmd(Comm.Action.TX, "PAR B11B0000 " + val, Comm.timeout());
				}
			}
		} catch (NumberFormatException e) {
			System.out.println("Número da conta - erro na conversao de hexadecimal para inteiro");
		}
	}

	//--------------------------------------------------------------------------
	private void clearNet() {
		// Besides blanking fields, re-enables the cellular network pane that updateModemModel may
		// have disabled and restores the "3G/4G" caption.
		cbIpStaticPar.setSelected(false);
		editIpAddrPar.clear();
		editIpMaskPar.clear();
		editIpGatewayPar.clear();
		editIpDnsPar.clear();
		cbIpStaticVar.setSelected(false);
		editIpAddrVar.clear();
		editIpMaskVar.clear();
		editIpGatewayVar.clear();
		editIpDnsVar.clear();
		titledPaneCellNetwork.setDisable(false);
		radioButtonCellNetworkAuto.setSelected(false);
		radioButtonCellNetwork2G.setSelected(false);
		radioButtonCellNetwork3G4G.setSelected(false);
		radioButtonCellNetwork3G4G.setText("3G/4G");
		cbGprsStaticPar.setSelected(false);
		editGprsLoginPar.clear();
		editGprsPswPar.clear();
		editGprsApnPar.clear();
		labelGprsModemModel.setText(resourceBundle.getString("net.modem_model"));
		labelGprsModemImei.setText(resourceBundle.getString("net.modem_imei"));
		labelGprsModemIccid.setText(resourceBundle.getString("net.modem_iccid"));
		editGprsLoginVar.clear();
		editGprsPswVar.clear();
		editGprsApnVar.clear();
		// WiFi
		editWifiStSsid.clear();
		editWifiStPsw.clear();
		editWifiApSsid.clear();
		editWifiApPsw.clear();
		editWifiApChannel.clear();
		cbWifiApSsidVisible.setSelected(false);
		rbWifiApEncryptOpen.setSelected(false);
		rbWifiApEncryptWpa.setSelected(false);
		rbWifiApEncryptWpa2.setSelected(false);
		rbWifiApEncryptWpaWpa2.setSelected(false);
		textFieldWifiStIp.clear();
		textFieldWifiStMac.clear();
		textFieldWifiApIp.clear();
		textFieldWifiApMac.clear();
	}

	// button read
	public void actionBtnReadNet() {
		// Clears the network form, then queues the parameter reads; the modem and Wi-Fi address
		// keys depend on the firmware gates computed here.
		clearNet();
		Comm.Model model = Comm.getModel();
		int ordinal = Comm.getModel().ordinal();
		int version = Comm.getVersion();
		boolean wifiAddrParams =
				(ordinal == 5 && version >= 562) ||
						(ordinal == 6 && version >= 662) ||
						(ordinal >= 7);
		boolean cellNetworkParam =
				(ordinal == 5 && version >= 564) ||
						(ordinal == 6 && version >= 664) ||
						(ordinal >= 7);

		// newer models address parameters by 32-bit ids
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
			Comm.cmd(Comm.Action.TX, "PAR 910A0000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1010000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1020000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1040000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71010000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71020000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71040000", Comm.timeout());
			// A12B0000 is requested only on firmware that meets the cellNetworkParam threshold.
			if (cellNetworkParam) {
				Comm.cmd(Comm.Action.TX, "PAR A12B0000", Comm.timeout());
			}
			Comm.cmd(Comm.Action.TX, "PAR 910E0000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1040000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1050000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61040000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61080000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61050000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61060000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61070000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1070000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1080000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1090000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E10A0000", Comm.timeout());
			// The SSID visibility key is read only on V4 and later with firmware 422 or later,
			// matching the write and the checkbox gate.
			if (model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal() && version >= 422) {
				Comm.cmd(Comm.Action.TX, "PAR 91110000", Comm.timeout());
			}
			Comm.cmd(Comm.Action.TX, "PAR A10C0000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR A10B0000", Comm.timeout());
		} else {
			Comm.cmd(Comm.Action.TX, "PAR 120", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 116", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 117", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 118", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 119", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 130", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 131", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 132", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 133", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 135", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 134", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 101", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 102", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 103", Comm.timeout());
		}

		// This request is sent with either addressing scheme whenever wifiAddrParams holds.
		if (wifiAddrParams)
			Comm.cmd(Comm.Action.TX, "PAR 610B0000", Comm.timeout());
	}

    @FXML public void actionBtnWriteNet() {
        // Trimmed length under 8 shows an error and writes nothing at all, even on a model or
        // setup where the access point is unused. Example: " abc1234 " trims to seven characters
        // and is rejected.
        if (editWifiApPsw.getText().trim().length() < 8) {
            Main.ctrlAlertDialog.updateText(resourceBundle.getString("erro_no_campo_access_point_senha"), resourceBundle.getString("o_tamanho_minimo_para_este_campo_e_de_8_caracteres"), CtrlAlertDialog.Img.ERROR, true, false);
            Main.stageAlertDialog.showAndWait();
        }
        else {
            final Comm.Model _model = Comm.getModel();
            int mOrdinal = Comm.getModel().ordinal();
            int mFw = Comm.getVersion();
            // This gate matches the one used when reading the cellular network parameter.
            final boolean MODEL_GPRS_3G4G = ((mOrdinal == 5 &&  mFw >= 564) || (mOrdinal == 6 &&  mFw >= 664) || (mOrdinal >= 7));
            if (_model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                if (cbIpStaticPar.isSelected())
                    Comm.cmd(Comm.Action.TX, "PAR 910A0000 1", Comm.timeout());
                else
                    Comm.cmd(Comm.Action.TX, "PAR 910A0000 0", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1010000 " + editIpAddrPar.getText(), Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1020000 " + editIpGatewayPar.getText(), Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1030000 " + editIpMaskPar.getText(), Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1040000 " + editIpDnsPar.getText(), Comm.timeout());
                if (MODEL_GPRS_3G4G) {
                    // With neither 2G nor 3G/4G selected, including no selection at all, automatic
                    // mode (1) is written.
                    if (radioButtonCellNetwork2G.isSelected()) {
                        Comm.cmd(Comm.Action.TX, "PAR A12B0000 2", Comm.timeout());
                    } else if (radioButtonCellNetwork3G4G.isSelected()) {
                        Comm.cmd(Comm.Action.TX, "PAR A12B0000 3", Comm.timeout());
                    } else { // AUTO
                        Comm.cmd(Comm.Action.TX, "PAR A12B0000 1", Comm.timeout());
                    }
                }
                if (cbGprsStaticPar.isSelected()) {
                    Comm.cmd(Comm.Action.TX, "PAR 910E0000 1", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 910E0000 0", Comm.timeout());
                }
                Comm.cmd(Comm.Action.TX, "PAR E1030000 \"" + editGprsLoginPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1040000 \"" + editGprsPswPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1050000 \"" + editGprsApnPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1070000 \"" + editWifiStSsid.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1080000 \"" + editWifiStPsw.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1090000 \"" + editWifiApSsid.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E10A0000 \"" + editWifiApPsw.getText().trim() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR A10B0000 " + editWifiApChannel.getText(), Comm.timeout());
                if (_model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal() && mFw >= 422) {
                    if (cbWifiApSsidVisible.isSelected())
                        Comm.cmd(Comm.Action.TX, "PAR 91110000 0", Comm.timeout()); // SSI do access point nao oculto (visivel)
                    else
                        Comm.cmd(Comm.Action.TX, "PAR 91110000 1", Comm.timeout()); // SSI do access point oculto
                }
                if (rbWifiApEncryptOpen.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 0", Comm.timeout());
                else if (rbWifiApEncryptWpa.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 2", Comm.timeout());
                else if (rbWifiApEncryptWpa2.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 3", Comm.timeout());
                else if (rbWifiApEncryptWpaWpa2.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 4", Comm.timeout());
                // After writing, these keys are requested again so that the form shows what the
                // panel stored.
                Comm.cmd(Comm.Action.TX, "PAR 910A0000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 71010000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 71020000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 71030000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 71040000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 910E0000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 61050000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 61060000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 61070000", Comm.timeout());
            } else {
                // Old models send the static addresses only when static mode is on; otherwise only
                // the 0 flag goes out.
                if (cbIpStaticPar.isSelected()) {
                    Comm.cmd(Comm.Action.TX, "PAR 120 1", Comm.timeout());
                    Comm.cmd(Comm.Action.TX, "PAR 116 " + editIpAddrPar.getText(), Comm.timeout());
                    Comm.cmd(Comm.Action.TX, "PAR 117 " + editIpGatewayPar.getText(), Comm.timeout());
                    Comm.cmd(Comm.Action.TX, "PAR 118 " + editIpMaskPar.getText(), Comm.timeout());
                    Comm.cmd(Comm.Action.TX, "PAR 119 " + editIpDnsPar.getText(), Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 120 0", Comm.timeout());
                }
                Comm.cmd(Comm.Action.TX, "PAR 130 \"" + editWifiStSsid.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 131 \"" + editWifiStPsw.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 132 \"" + editWifiApSsid.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 133 \"" + editWifiApPsw.getText().trim() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 134 " + editWifiApChannel.getText(), Comm.timeout());
                if (rbWifiApEncryptOpen.isSelected()) Comm.cmd(Comm.Action.TX, "PAR 135 0", Comm.timeout());
                else if (rbWifiApEncryptWpa.isSelected()) Comm.cmd(Comm.Action.TX, "PAR 135 2", Comm.timeout());
                else if (rbWifiApEncryptWpa2.isSelected()) Comm.cmd(Comm.Action.TX, "PAR 135 3", Comm.timeout());
                else if (rbWifiApEncryptWpaWpa2.isSelected()) Comm.cmd(Comm.Action.TX, "PAR 135 4", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 101 \"" + editGprsLoginPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 102 \"" + editGprsPswPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 103 \"" + editGprsApnPar.getText() + "\"", Comm.timeout());
            }
        }
    }
    // ------------------------------------------------------------------------------------------------------------------

    private void clearAgendamento() {
        // Clears whichever scheduling controller matches the 516/605 gate for the model currently
        // reported by Comm.
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        final boolean newReorderAgenda = ((modelId == 5 &&  fw >= 516) || (modelId == 6 &&  fw >= 605) || (modelId >= 7));
        if (!newReorderAgenda)
            Main.ctrlArmeProg.clearAgendamento();
        else
            Main.ctrlAgenda.clearAgendamento();
    }

    public void actionBtnReadUser() {
        // Below the 550/650 gate no user read is issued at all.
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        final boolean newReorderUsuario = ((modelId == 5 &&  fw >= 550) || (modelId == 6 &&  fw >= 650) || (modelId >= 7));
        if (newReorderUsuario)
            Main.ctrlUser.readUser();
    }

    public void actionBtnReadAgendamento() {
        // The same gate as clearAgendamento and the write decides which child reads the schedule.
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        final boolean newReorderAgenda = ((modelId == 5 &&  fw >= 516) || (modelId == 6 &&  fw >= 605) || (modelId >= 7));
        if (!newReorderAgenda)
            Main.ctrlArmeProg.readAgendamento();
        else
            Main.ctrlAgenda.readAgendamento();
    }

    public void actionBtnWriteUser() {
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        final boolean newReorderUsuario = ((modelId == 5 &&  fw >= 550) || (modelId == 6 &&  fw >= 650) || (modelId >= 7));
        if (newReorderUsuario)
            Main.ctrlUser.writeUser();
    }

    public void actionBtnWriteAgendamento() {
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        final boolean newReorderAgenda = ((modelId == 5 &&  fw >= 516) || (modelId == 6 &&  fw >= 605) || (modelId >= 7));
        if (!newReorderAgenda)
            Main.ctrlArmeProg.writeAgendamento();
        else
            Main.ctrlAgenda.writeAgendamento();
    }
    // ------------------------------------------------------------------------------------------------------------------

    private void clearLog() {
        Main.ctrlLog.clear();
    }

    public void actionBtnReadLog(final TabPaneIdx tabPaneIdx) {
        // NONE, as sent by the Read button, asks the log view for a full read; any other value
        // asks only for its status.
        if (tabPaneIdx == TabPaneIdx.NONE)
            Main.ctrlLog.read();
        else
            Main.ctrlLog.readStatus();
    }

    private void clearAdv() {
        // Clears the Advanced form and the CID priority radios. Local logger is preselected only
        // for firmware below the new-logger gate, and handleRadioButtonLoggerClick then enables
        // the matching port fields.
        final int modelId = Comm.getModel().ordinal();
        final int fw = Comm.getVersion();
        final boolean MODEL_NEW_LOGGER = ((modelId == 5 &&  fw >= 517) || (modelId == 6 &&  fw >= 606) || (modelId >= 7));
        checkBoxAdvAutoUpdate.setSelected(false);
        checkBoxAdvBetaTest.setSelected(false);
        checkBoxAdvPreservarSenha.setSelected(false);
        checkBoxAdvAppConnectionAllowed.setSelected(false);
        textFieldAdvEmpresa.clear();
        textFieldAdvMnsEthernetIp.clear();
        textFieldAdvMnsEthernetPort.clear();
        textFieldAdvMnsWifiIp.clear();
        textFieldAdvMnsWifiPort.clear();
        checkBoxAdvGsmIpv6.setSelected(false);
        textFieldAdvGsmIpv6Url.clear();
        textFieldAdvGsmIpv6Url.setDisable(true);
        textFieldAdvGsmIpv6Addr.clear();
        textFieldAdvGsmIpv6Addr.setDisable(true);
        buttonAdvGsmIpv6.setDisable(true);
        comboBoxAdvCustomerCode.setPromptText("");
        comboBoxAdvCustomerCode.getSelectionModel().select(-1);
        radioButtonAdvLoggerLocal.setSelected(MODEL_NEW_LOGGER ? false : true);
        radioButtonAdvLoggerRemote.setSelected(false);
        handleRadioButtonLoggerClick();
        textFieldAdvEthernetDebugPort.clear();
        textFieldAdvWifiDebugPort.clear();
        textFieldAdvLoggerUrl.clear();
        textFieldAdvLoggerPortEthernet.clear();
        textFieldAdvLoggerPortWifi.clear();
        textFieldAdvLoggerPortGprs.clear();
        textFieldAdvLoggerMaxDays.clear();
        labelAdvLoggerTimestamp.setText("");
        textFieldAdvLowDutyCycleTimeOn.clear();
        textFieldAdvLowDutyCycleTimeOff.clear();
        comboBoxAdvSirenFreq1.setPromptText("");
        comboBoxAdvSirenFreq1.getSelectionModel().select(-1);
        comboBoxAdvSirenFreq2.setPromptText("");
        comboBoxAdvSirenFreq2.getSelectionModel().select(-1);
        comboBoxAdvSirenTime1.setPromptText("");
        comboBoxAdvSirenTime1.getSelectionModel().select(-1);
        comboBoxAdvSirenTime2.setPromptText("");
        comboBoxAdvSirenTime2.getSelectionModel().select(-1);
        radioButtonAdvSirenEdge1.setSelected(false);
        radioButtonAdvSirenEdge2.setSelected(false);
        radioButtonAdvSirenRamp1.setSelected(false);
        radioButtonAdvSirenRamp2.setSelected(false);
        // clear cidprioritycond
        rbCidPriCon1.setSelected(false);
        rbCidPriCon2.setSelected(false);
        rbCidPriCon3.setSelected(false);
        rbCidPriCon4.setSelected(false);
        rbCidPriCon5.setSelected(false);
        rbCidPriCon6.setSelected(false);
        rbAdvSnifferOff.setSelected(false);
        rbAdvSnifferPlusCid.setSelected(false);
        rbAdvSnifferOnly.setSelected(false);
        rbAdvDatabaseOnly.setSelected(false);
    }
    // ------------------------------------------------------------------------------------------------------------------

    public void actionBtnReadAdv() {

        // Clears the form and requests the Advanced parameters. V3 and later use eight-hex-digit
        // ids chosen by firmware gates; older models read four short ids.
        clearAdv();

        Comm.Model model  = Comm.getModel();
        int rev = model.ordinal();
        int fw  = Comm.getVersion();

        // features depend on model ordinal (5, 6 or newer) and firmware version
        boolean revV4                     = rev >= 7;
        boolean fw517OuMaior              = (rev == 5 && fw >= 517) || (rev == 6 && fw >= 606) || revV4;
        boolean fw551OuMaior              = (rev == 5 && fw >= 551) || (rev == 6 && fw >= 651) || revV4;
        boolean fw553OuMaior              = (rev == 5 && fw >= 553) || (rev == 6 && fw >= 653) || revV4;
        boolean fw554OuMaior              = (rev == 5 && fw >= 554) || (rev == 6 && fw >= 654) || revV4;
        boolean fw559OuMaior              = (rev == 5 && fw >= 559) || (rev == 6 && fw >= 659) || revV4;
        boolean fw565OuMaior              = (rev == 5 && fw >= 565) || (rev == 6 && fw >= 665) || revV4;
        boolean fw566OuMaior              = (rev == 5 && fw >= 566) || (rev == 6 && fw >= 666) || revV4;

        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {

            Comm.cmd(Comm.Action.TX, "PAR 91050000", Comm.timeout()); // beta test

            Comm.cmd(Comm.Action.TX, "PAR 91100000", Comm.timeout()); // auto update

            // Password preservation and company name share the 554/654 gate, as in the write.
            if (fw554OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR 91230000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1100000", Comm.timeout());
            }
            if (fw559OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR 91250000", Comm.timeout());
            }
            if (fw517OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR 911B0000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1030000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1080000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E10E0000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1120000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1130000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1140000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR A1120000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR 41040000", Comm.timeout());
            } else {
                // Older firmware reads only the two debug ports, not the remote logger settings.
                Comm.cmd(Comm.Action.TX, "PAR B1030000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1080000", Comm.timeout());
            }

            Comm.cmd(Comm.Action.TX, "PAR A1080000", Comm.timeout());

            if (fw553OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR F1060000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1150000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1070000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B1160000", Comm.timeout());
            }
            if (fw565OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR A12C0000 ", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR A12D0000 ", Comm.timeout());
            }
            if (fw566OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR C1020000 ", Comm.timeout());
            }
            if (fw551OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR B1170000", Comm.timeout());
            }

            // The IPv6 keys are read only when the app is configured to show IPv6. The write below
            // sends 91220000 under the same setting.
            if (AppCfg.showIpv6()) {
                if (fw553OuMaior) {
                    Comm.cmd(Comm.Action.TX, "PAR 91220000", Comm.timeout());
                    Comm.cmd(Comm.Action.TX, "PAR E10F0000", Comm.timeout());
                }
            }

        } else {

            Comm.cmd(Comm.Action.TX, "PAR 68", Comm.timeout()); // beta test
            Comm.cmd(Comm.Action.TX, "PAR 77", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 136", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 67", Comm.timeout());
        }
    }

    public void actionBtnWriteAdv() {

        // Writes the Advanced form for the current model. Numeric fields go through convertToInt
        // with -1 for "skip", so an empty or invalid port is simply not written.
        Comm.Model model  = Comm.getModel();
        int rev = model.ordinal();
        int fw  = Comm.getVersion();

        boolean revV4                     = rev >= 7;
        boolean fw517OuMaior              = (rev == 5 && fw >= 517) || (rev == 6 && fw >= 606) || revV4;
        boolean fw553OuMaior              = (rev == 5 && fw >= 553) || (rev == 6 && fw >= 653) || revV4;
        boolean fw554OuMaior              = (rev == 5 && fw >= 554) || (rev == 6 && fw >= 654) || revV4;
        boolean fw559OuMaior              = (rev == 5 && fw >= 559) || (rev == 6 && fw >= 659) || revV4;
        boolean fw566OuMaior              = (rev == 5 && fw >= 566) || (rev == 6 && fw >= 666) || revV4;

        int porta = -1;
        int userEthernetPort = -1;
        int userWifiPort1 = -1;

        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {

            if (checkBoxAdvBetaTest.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 91050000 1", Comm.timeout()); // beta test
            } else {
                Comm.cmd(Comm.Action.TX, "PAR 91050000 0", Comm.timeout()); // beta test
            }

            if (checkBoxAdvAutoUpdate.isSelected()) {
                // Written inverted: checked sends 0, unchecked sends 1.
                Comm.cmd(Comm.Action.TX, "PAR 91100000 0", Comm.timeout()); // auto update
            } else {
                Comm.cmd(Comm.Action.TX, "PAR 91100000 1", Comm.timeout()); // auto update
            }

            if (fw554OuMaior) {

                int value = checkBoxAdvPreservarSenha.isSelected() ? 1 : 0;
                String cmd = String.format("PAR 91230000 %d", value);
                Comm.cmd(Comm.Action.TX, cmd, Comm.timeout());

                cmd = String.format("PAR E1100000 \"%s\"", textFieldAdvEmpresa.getText());
                Comm.cmd(Comm.Action.TX, cmd, Comm.timeout());
            }
            if (fw559OuMaior) {

                // Also inverted: checked sends 0.
                int value = checkBoxAdvAppConnectionAllowed.isSelected() ? 0 : 1;
                String cmd = String.format("PAR 91250000 %d", value);
                Comm.cmd(Comm.Action.TX, cmd, Comm.timeout());
            }

            // -1 marks a field that is not a valid number; it is not sent
            porta = Func.Companion.convertToInt(textFieldAdvEthernetDebugPort.getText(), -1);
            if (porta != -1) {
                Comm.cmd(Comm.Action.TX, "PAR B1030000 " + porta, Comm.timeout());
            }
            porta = Func.Companion.convertToInt(textFieldAdvWifiDebugPort.getText(), -1);
            if (porta != -1) {
                Comm.cmd(Comm.Action.TX, "PAR B1080000 " + porta, Comm.timeout());
            }

            if (fw517OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR E10E0000 \"" + textFieldAdvLoggerUrl.getText() + "\"", Comm.timeout());

                porta = Func.Companion.convertToInt(textFieldAdvLoggerPortEthernet.getText(), -1);
                if (porta != -1) {
                    Comm.cmd(Comm.Action.TX, "PAR B1120000 " + porta, Comm.timeout());
                }
                porta = Func.Companion.convertToInt(textFieldAdvLoggerPortWifi.getText(), -1);
                if (porta != -1) {
                    Comm.cmd(Comm.Action.TX, "PAR B1130000 " + porta, Comm.timeout());
                }
                porta = Func.Companion.convertToInt(textFieldAdvLoggerPortGprs.getText(), -1);
                if (porta != -1) {
                    Comm.cmd(Comm.Action.TX, "PAR B1140000 " + porta, Comm.timeout());
                }
                porta = Func.Companion.convertToInt(textFieldAdvLoggerMaxDays.getText(), -1);
                if (porta != -1) {
                    Comm.cmd(Comm.Action.TX, "PAR A1120000 " + porta, Comm.timeout());
                }
            }

            if (fw553OuMaior) {

                Comm.cmd(Comm.Action.TX, "PAR F1060000 " + textFieldAdvMnsEthernetIp.getText(), Comm.timeout());

                userEthernetPort = Func.Companion.convertToInt(textFieldAdvMnsEthernetPort.getText(), -1);
                if (userEthernetPort != -1)
                    Comm.cmd(Comm.Action.TX, "PAR B1150000 " + userEthernetPort, Comm.timeout());

                Comm.cmd(Comm.Action.TX, "PAR F1070000 " + textFieldAdvMnsWifiIp.getText(), Comm.timeout());

                userWifiPort1 = Func.Companion.convertToInt(textFieldAdvMnsWifiPort.getText(), -1);
                if (userWifiPort1 != -1)
                    Comm.cmd(Comm.Action.TX, "PAR B1160000 " + userWifiPort1, Comm.timeout());
            }

            // Each radio maps to its own value; with no radio selected no sniffer parameter is
            // sent.
            if (rbAdvSnifferOff.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 0", Comm.timeout());
            } else if (rbAdvSnifferPlusCid.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 124", Comm.timeout());
            } else if (rbAdvSnifferOnly.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 123", Comm.timeout());
            } else if (rbAdvDatabaseOnly.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 125", Comm.timeout());
            }

            if (AppCfg.showIpv6() && fw553OuMaior) {
                if (checkBoxAdvGsmIpv6.isSelected()) {
                    Comm.cmd(Comm.Action.TX, "PAR 91220000 1", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 91220000 0", Comm.timeout());
                }
            }

            // Siren tone parameters go through actionButtonAdvSirenToneTx, which sends only the
            // parts whose fields validate.
            if (fw566OuMaior) {
                actionButtonAdvSirenToneTx();
            }

            // Sent last, after the logger parameters above, to switch remote logging on (1) or off
            // (0).
            if (fw517OuMaior) {
                if (radioButtonAdvLoggerRemote.isSelected()) {
                    Comm.cmd(Comm.Action.TX, "CMD 18 1", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "CMD 18 0", Comm.timeout());
                }
            }

        } else {

            if (checkBoxAdvBetaTest.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 68 1", Comm.timeout()); // beta test
            } else {
                Comm.cmd(Comm.Action.TX, "PAR 68 0", Comm.timeout()); // beta test
            }
            // On older models each port is parsed separately; a bad value skips only that port and
            // prints a message.
            try {
                porta = Integer.parseInt(textFieldAdvEthernetDebugPort.getText());
                Comm.cmd(Comm.Action.TX, "PAR 77 " + porta, Comm.timeout());
            } catch (NumberFormatException e) {
                System.out.println("Port UDP debug ethernet - erro na conversao para inteiro");
            }
            try {
                porta = Integer.parseInt(textFieldAdvWifiDebugPort.getText());
                Comm.cmd(Comm.Action.TX, "PAR 136 " + porta, Comm.timeout());
            } catch (NumberFormatException e) {
                System.out.println("Port UDP debug Wi-Fi - erro na conversao para inteiro");
            }

            if (rbAdvSnifferOff.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 67 0", Comm.timeout());
            } else if (rbAdvSnifferPlusCid.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 67 124", Comm.timeout());
            } else if (rbAdvSnifferOnly.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 67 123", Comm.timeout());
            } else if (rbAdvDatabaseOnly.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 67 125", Comm.timeout());
            }
        }
    }

    /**
     * Resets every control of the device panel to empty and disabled, hides the transmission note
     * and empties vboxDev; updateDevSelected relies on this before re-adding panels.
     */
    private void clearDev() {

        lblDevType.setText("");
        lblDevType.setDisable(true);
        lblDevVer.setText("");
        lblDevVer.setDisable(true);
        editDevName.setText("");
        editDevName.setDisable(true);

        titledPaneDevStat.setDisable(true);

        titledPanePart.setDisable(true);
        cbDevPart1.setSelected(false);
        cbDevPart2.setSelected(false);
        cbDevPart3.setSelected(false);
        cbDevPart4.setSelected(false);
        cbDevPart5.setSelected(false);
        cbDevPart6.setSelected(false);

        titledPaneZone.setDisable(true);
        cbDevZoneH24.setSelected(false);
        cbDevZoneTemp.setSelected(false);
        cbDevZoneSilenc.setSelected(false);
        cbDevZoneInibido.setSelected(false);
        cbDevZoneStay.setSelected(false);
        cbDevZonePortao.setSelected(false);

        titledPaneDevZs.setDisable(true);
        cbDevZs1.setSelected(false);
        cbDevZs2.setSelected(false);
        cbDevZs3.setSelected(false);
        cbDevZs4.setSelected(false);
        cbDevZs5.setSelected(false);
        cbDevZs6.setSelected(false);
        cbDevZs7.setSelected(false);
        cbDevZs8.setSelected(false);

        titledPaneDevCfgLr.setDisable(true);

        checkBoxDevSinalVidaLr.setSelected(false);

        titledPaneDevCfgPresencaLr.setDisable(true);

        titledPaneDevCfgPlrExt.setDisable(true);

        checkBoxDevShoxReedSwitch.setSelected(false);

        checkBoxDevShoxSensManual.setSelected(false);

        radioButtonDevShoxSens1.setSelected(false);
        radioButtonDevShoxSens2.setSelected(false);
        radioButtonDevShoxSens3.setSelected(false);
        radioButtonDevShoxSens4.setSelected(false);
        radioButtonDevShoxSens5.setSelected(false);

        titledPaneDevCfgAs.setDisable(true);

        titledPaneDevCfgTxLr.setDisable(true);

        checkBoxDevTxLrRfEnabled.setSelected(false);
        checkBoxDevTxLrTamperEnabled.setSelected(false);
        checkBoxDevTxLrInvertedLogic.setSelected(false);

        titledPaneDevAutom.setDisable(true);

        radioButtonDevAutomOn.setSelected(false);
        radioButtonDevAutomOff.setSelected(false);
        radioButtonDevAutomToggle.setSelected(false);
        radioButtonDevAutomPulse.setSelected(false);

        btnDevCfgAdvanced.setDisable(true);
        btnAutomCfgAdvanced.setDisable(true);

        btnDevDeactivate.setDisable(true);
        btnDevDelete.setDisable(true);
        btnWrite.setDisable(true);

        anchorPaneDevSelected.setDisable(true);
        anchorPaneAutomSelected.setDisable(true);

        // reseta status das variaveis que ficam no bottom
        labelDevBat.setText("");
        labelDevTamper.setText("");
        labelDevRssi.setText("");
        labelDevSensor.setText("");

        showLabelDeviceMakeNewTx(false);

        vboxDev.getChildren().clear();
    }

    @FXML
    public void actionBtnReadDev() {

        listViewDev.getItems().clear();
        arrayListDev.clear();
        Func.Companion.getRegStatDb().clear();

        Comm.cmd(Comm.Action.TX, "BDS", Comm.timeout());

        Comm.Model model  = Comm.getModel();

        // Same model split as handleBdReg: V2 and later except V3 use BDX.
        if ((model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) && model.ordinal() != Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, "BDX I", Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, "BD 1", Comm.timeout());
        }
    }

	/* ************************************************************************
	 * Functions for the devices
	 * ***********************************************************************/
	@FXML
	void actionBtnWriteDev() {
		// Builds one BD command for the selected register from the name, p:, z:, zs:, cfg: and
		// Acao: parts of panels that are enabled or present. Example: register 12 named "Sala" in
		// partitions 1 and 3 with H24 on V2 gives BD 12 Nome:"Sala" p:1-3--- z:2----. Every part
		// but cfg: sets flagUserAction.
		boolean findErrors = false;
		String cmd = "";

		if (listViewDev.getSelectionModel().getSelectedIndex() != -1) {
			RegData regData = extractDeviceData(
					listViewDev.getSelectionModel().getSelectedItem());

			if (regData.getFlagSuccess()) {
				/* Device name */
				if (!editDevName.isDisabled()) {
					// An empty name or one longer than 20 characters stops the whole write after
					// the error dialog, even if other panels were edited.
					if (editDevName.getLength() >= 1 && editDevName.getLength() <= 20) {
						cmd = "BD " + regData.getRegIdx() + " Nome:\"" + editDevName.getText() + "\"";
						flagUserAction = true;
					} else {
						findErrors = true;
						Main.ctrlAlertDialog.updateText(
								resourceBundle.getString("erro_no_nome_do_dispositivo"),
								resourceBundle.getString(editDevName.getLength() == 0 ? "o_campo_nao_pode_ficar_vazio"
										: "o_tamanho_maximo_para_este_campo_e_de_20_caracteres"),
								CtrlAlertDialog.Img.ERROR, true, false);
						Main.stageAlertDialog.showAndWait();
					}
				}

				/* Device part */
				if (!findErrors) {
					if (!titledPanePart.isDisabled()) {
						String strPart = getStrPart().toString();
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " p:" + strPart;
						} else {
							cmd += " p:" + strPart;
						}
						flagUserAction = true;
					}
				}

				/* Device zone */
				if (!findErrors) {
					if (!titledPaneZone.isDisabled()) {
						String strZone = getStrZone().toString();
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " z:" + strZone;
						} else {
							cmd += " z:" + strZone;
						}
						flagUserAction = true;
					}
				}

				/* Device ZS */
				if (!findErrors) {
					if (vboxDev.getChildren().contains(titledPaneDevZs)) {
						String strZs = getStrZs().toString();
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " zs:" + strZs;
						} else {
							cmd += " zs:" + strZs;
						}
						flagUserAction = true;
					}
				}

				/* Device config. */
				if (!findErrors) {
					if (vboxDev.getChildren().contains(titledPaneDevCfgLr)) {
						// Only one cfg source is used: the LR config pane takes precedence, and
						// the opening-sensor pane is used only when the LR pane is absent.
						String strDevCfg = String.format("%02X", getDevCfg());
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " cfg:" + strDevCfg;
						} else {
							cmd += " cfg:" + strDevCfg;
						}
					} else if (vboxDev.getChildren().contains(titledPaneDevCfgAs)) {
						// The reed-switch box sets 0x08 and the shock box 0x01; the two boxes
						// exclude each other, so "08" or "01" are the usual results.
						int devCfg = 0;
						if (checkBoxDevAsReedSwitch.isSelected()) {
							devCfg |= 0x08;
						}
						if (checkBoxDevAsShoxSens.isSelected()) {
							devCfg |= 0x01;
						}
						String strDevCfg = String.format("%02X", devCfg);
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " cfg:" + strDevCfg;
						} else {
							cmd += " cfg:" + strDevCfg;
						}
					}
				}

				/* Device automation */
				if (!findErrors) {
					if (!titledPaneDevAutom.isDisabled()) {
						int devAutomAction = 0;
						if (radioButtonDevAutomOn.isSelected()) {
							devAutomAction = 1;
						}
						if (radioButtonDevAutomOff.isSelected()) {
							devAutomAction = 2;
						}
						if (radioButtonDevAutomToggle.isSelected()) {
							devAutomAction = 3;
						}
						if (radioButtonDevAutomPulse.isSelected()) {
							devAutomAction = 4;
						}
						// An enabled automation panel with no action selected cancels the whole
						// command, including name and zone changes, without any message.
						if (devAutomAction == 0) {
							findErrors = true;
						} else {
							if (cmd.isEmpty()) {
								cmd = "BD " + regData.getRegIdx() + " Acao:" + devAutomAction;
							} else {
								cmd += " Acao:" + devAutomAction;
							}
						}
					}
				}
			}

			if (!findErrors && !cmd.isEmpty()) {
				// Sent with five times the usual timeout.
				Comm.cmd(Comm.Action.TX, cmd, Comm.timeout()*5L);
			}
		}
	}

	@NotNull
	private StringBuilder getStrZone() {
		Comm.Model model = Comm.getModel();
		StringBuilder strZone = new StringBuilder();
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal()) {
			strZone.append("------"); /* Six attribute flags (with gate) */
		} else if (model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) {
			strZone.append("-----"); /* Five attribute flags (with stay) */
		} else {
			strZone.append("----"); /* Four attribute flags (default) */
		}
		if (cbDevZoneH24.isSelected()) {
			strZone.setCharAt(0, '2');
		}
		if (cbDevZoneTemp.isSelected()) {
			strZone.setCharAt(1, 'T');
		}
		if (cbDevZoneSilenc.isSelected()) {
			strZone.setCharAt(2, 'S');
		}
		if (cbDevZoneInibido.isSelected()) {
			strZone.setCharAt(3, 'I');
		}
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) {
			if (cbDevZoneStay.isSelected()) {
				if (model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal()) {
					strZone.setCharAt(4, 'P');
				} else {
					strZone.setCharAt(4, 'Y');
				}
			}
		}
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal()) {
			if (cbDevZonePortao.isSelected()) {
				strZone.setCharAt(5, 'O');
			}
		}
		return strZone;
	}

	/**
	 * ORs bits from every config panel currently in vboxDev. 0x80 is set when the life-signal box
	 * is unchecked; supervision and reed switch use 0x08; sensitivity uses the low three bits.
	 * Example: life signal off, extended-panel supervision on and sensitivity 5 give 0x8D, sent as
	 * "8D".
	 */
	private int getDevCfg() {
		int devCfg = 0;
		if (!checkBoxDevSinalVidaLr.isSelected()) {
			devCfg |= 0x80;
		}
		if (vboxDev.getChildren().contains(titledPaneDevCfgPresencaLr)) {
			if (checkBoxDevPresencaLrSup24h.isSelected()) {
				devCfg |= 0x08;
			}
		}
		if (vboxDev.getChildren().contains(titledPaneDevCfgPlrExt)) {
			if (checkBoxDevPlrExtSup24h.isSelected()) {
				devCfg |= 0x08;
			}
			if (radioButtonDevPlrExt0.isSelected()) {
				devCfg |= 0x00;
			} else if (radioButtonDevPlrExt1.isSelected()) {
				devCfg |= 0x01;
			} else if (radioButtonDevPlrExt2.isSelected()) {
				devCfg |= 0x02;
			} else if (radioButtonDevPlrExt3.isSelected()) {
				devCfg |= 0x03;
			} else if (radioButtonDevPlrExt4.isSelected()) {
				devCfg |= 0x04;
			} else if (radioButtonDevPlrExt5.isSelected()) {
				devCfg |= 0x05;
			} else if (radioButtonDevPlrExt6.isSelected()) {
				devCfg |= 0x06;
			} else if (radioButtonDevPlrExt7.isSelected()) {
				devCfg |= 0x07;
			} else {
				devCfg |= 0x00;
			}
		}
		if (vboxDev.getChildren().contains(titledPaneDevShox)) {
			if (checkBoxDevShoxReedSwitch.isSelected()) {
				devCfg |= 0x08;
			}
			// Manual mode adds nothing; with manual off and no radio selected the shock
			// sensitivity defaults to 4.
			if (checkBoxDevShoxSensManual.isSelected()) {
				devCfg |= 0x00;
			} else if (radioButtonDevShoxSens1.isSelected()) {
				devCfg |= 0x01;
			} else if (radioButtonDevShoxSens2.isSelected()) {
				devCfg |= 0x02;
			} else if (radioButtonDevShoxSens3.isSelected()) {
				devCfg |= 0x03;
			} else if (radioButtonDevShoxSens4.isSelected()) {
				devCfg |= 0x04;
			} else if (radioButtonDevShoxSens5.isSelected()) {
				devCfg |= 0x05;
			} else {
				devCfg |= 0x04;
			}
		}
		if (vboxDev.getChildren().contains(titledPaneDevCfgTxLr)) {
			if (checkBoxDevTxLrRfEnabled.isSelected()) {
				devCfg |= 0x01;
			}
			if (checkBoxDevTxLrTamperEnabled.isSelected()) {
				devCfg |= 0x02;
			}
			if (checkBoxDevTxLrInvertedLogic.isSelected()) {
				devCfg |= 0x04;
			}
		}
		return devCfg;
	}

	@NotNull
	private StringBuilder getStrZs() {
		StringBuilder strZs = new StringBuilder("--------");
		if (cbDevZs1.isSelected()) {
			strZs.setCharAt(0, '1');
		}
		if (cbDevZs2.isSelected()) {
			strZs.setCharAt(1, '2');
		}
		if (cbDevZs3.isSelected()) {
			strZs.setCharAt(2, '3');
		}
		if (cbDevZs4.isSelected()) {
			strZs.setCharAt(3, '4');
		}
		if (cbDevZs5.isSelected()) {
			strZs.setCharAt(4, '5');
		}
		if (cbDevZs6.isSelected()) {
			strZs.setCharAt(5, '6');
		}
		if (cbDevZs7.isSelected()) {
			strZs.setCharAt(6, '7');
		}
		if (cbDevZs8.isSelected()) {
			strZs.setCharAt(7, '8');
		}
		return strZs;
	}

	@NotNull
	private StringBuilder getStrPart() {
		StringBuilder strPart = new StringBuilder("------");
		if (cbDevPart1.isSelected()) {
			strPart.setCharAt(0, '1');
		}
		if (cbDevPart2.isSelected()) {
			strPart.setCharAt(1, '2');
		}
		if (cbDevPart3.isSelected()) {
			strPart.setCharAt(2, '3');
		}
		if (cbDevPart4.isSelected()) {
			strPart.setCharAt(3, '4');
		}
		if (cbDevPart5.isSelected()) {
			strPart.setCharAt(4, '5');
		}
		if (cbDevPart6.isSelected()) {
			strPart.setCharAt(5, '6');
		}
		return strPart;
	}

	@FXML
	void actionCbDevPart(ActionEvent event) {
		Comm.Model model = Comm.getModel();
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) {
			RegData regData = extractDeviceData(
					listViewDev.getSelectionModel().getSelectedItem());
			if (regData.getFlagSuccess()) {
				if (model.ordinal() < Comm.Model.SMARTALARM32_V5.ordinal()) {
					if ((regData.getDevType() == DevType.CR4) ||
							(regData.getDevType() == DevType.CR8)) {
						cbDevPart1.setSelected(false);
						cbDevPart2.setSelected(false);
						cbDevPart3.setSelected(false);
						cbDevPart4.setSelected(false);
						cbDevPart5.setSelected(false);
						cbDevPart6.setSelected(false);
						if (event.getSource() == cbDevPart1) {
							cbDevPart1.setSelected(true);
						} else if (event.getSource() == cbDevPart2) {
							cbDevPart2.setSelected(true);
						} else if (event.getSource() == cbDevPart3) {
							cbDevPart3.setSelected(true);
						} else if (event.getSource() == cbDevPart4) {
							cbDevPart4.setSelected(true);
						} else if (event.getSource() == cbDevPart5) {
							cbDevPart5.setSelected(true);
						} else if (event.getSource() == cbDevPart6) {
							cbDevPart6.setSelected(true);
						}
					}
				}
			}
		}
	}

	@FXML
	void actionCheckBoxDevShoxReedSwitch() {
		if (checkBoxDevShoxReedSwitch.isSelected()) {
			if (radioButtonDevShoxSens1.isSelected()) {
				radioButtonDevShoxSens4.setSelected(true);
			}
		}
	}

	@FXML
	void actionRadioButtonDevShoxSens1() {
		if (radioButtonDevShoxSens1.isSelected()) {
			if (checkBoxDevShoxReedSwitch.isSelected()) {
				checkBoxDevShoxReedSwitch.setSelected(false);
			}
		}
	}

	@FXML
	void actionCheckBoxDevShoxSensManual() {
		boolean isDisable = checkBoxDevShoxSensManual.isSelected();
		radioButtonDevShoxSens1.setDisable(isDisable);
		radioButtonDevShoxSens2.setDisable(isDisable);
		radioButtonDevShoxSens3.setDisable(isDisable);
		radioButtonDevShoxSens4.setDisable(isDisable);
		radioButtonDevShoxSens5.setDisable(isDisable);
		if (isDisable) {
			radioButtonDevShoxSens1.setSelected(false);
			radioButtonDevShoxSens2.setSelected(false);
			radioButtonDevShoxSens3.setSelected(false);
			radioButtonDevShoxSens4.setSelected(false);
			radioButtonDevShoxSens5.setSelected(false);
		} else {
			String selected = "";
			if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal()) {
				selected = listViewDev.getSelectionModel().getSelectedItem();
			}
			if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
				selected = listViewAutom.getSelectionModel().getSelectedItem();
			}
			RegData regData = extractDeviceData(selected);
			if (regData.getFlagSuccess()) {
				radioButtonDevShoxSens1.setSelected(regData.getDevCfg().getSensitivity() == 1);
				radioButtonDevShoxSens2.setSelected(regData.getDevCfg().getSensitivity() == 2);
				radioButtonDevShoxSens3.setSelected(regData.getDevCfg().getSensitivity() == 3);
				radioButtonDevShoxSens4.setSelected(regData.getDevCfg().getSensitivity() == 4);
				radioButtonDevShoxSens5.setSelected(regData.getDevCfg().getSensitivity() == 5);
			}
		}
	}

	@FXML
	void actionCheckBoxDevAsReedSwitch() {
		if (checkBoxDevAsReedSwitch.isSelected()) {
			checkBoxDevAsShoxSens.setSelected(false);
		}
	}

	@FXML
	void actionCheckBoxDevAsShoxSens() {
		if (checkBoxDevAsShoxSens.isSelected()) {
			checkBoxDevAsReedSwitch.setSelected(false);
		}
	}

	@FXML
	void actionBtnDevCfgAdvanced() {
		if (listViewDev.getSelectionModel().getSelectedIndex() != -1) {
			RegData regData = extractDeviceData(
					listViewDev.getSelectionModel().getSelectedItem());
			if (regData.getFlagSuccess()) {
				Main.ctrlCfgAdvanced.deviceData(regData);
				Main.stageCfgAdvanced.show();
			}
		}
	}

	/**
	 * The button's caption decides the action: if it equals the localized "desativar" label it
	 * sends Stat:DES, otherwise Stat:OK, to the register of the selected row.
	 */
	@FXML
	void actionBtnDevDeactivate() {
		// The caption is compared twice, before and after the confirmation dialog, and both checks
		// must agree for the right command to go out.
		int devIndex = listViewDev.getSelectionModel().getSelectedIndex();
		if (devIndex != -1) {
			if (btnDevDeactivate.getText().equals(resourceBundle.getString("desativar"))) {
				Main.ctrlAlertDialog.updateText(
						resourceBundle.getString("desativar_este_dispositivo"),
						resourceBundle.getString("atencao_um_dispositivo_desativado_deixara_de_informar"),
						CtrlAlertDialog.Img.CONFIRMATION, true, true);
			} else {
				Main.ctrlAlertDialog.updateText(
						resourceBundle.getString("reativar_este_dispositivo"),
						"",
						CtrlAlertDialog.Img.CONFIRMATION, true, true);
			}
			Main.stageAlertDialog.showAndWait();
			if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
				// The list skips unused registers (BDX), so the row position is not the register.
				int regIdx = extractDeviceData(listViewDev.getItems().get(devIndex)).getRegIdx();
				if (btnDevDeactivate.getText().equals(resourceBundle.getString("desativar"))) {
					Comm.cmd(Comm.Action.TX, "BD " + regIdx + " Stat:DES", Comm.timeout());
				} else {
					Comm.cmd(Comm.Action.TX, "BD " + regIdx + " Stat:OK", Comm.timeout());
				}
				flagUserAction = true;
			}
		}
	}

	@FXML
	void actionBtnDevDelete() {
		// Confirmation comes first; only a successfully parsed row is deleted, and flagUserAction
		// makes the next register reply send BDS.
		if (listViewDev.getSelectionModel().getSelectedIndex() != -1) {
			Main.ctrlAlertDialog.updateText(
					resourceBundle.getString("excluir_este_dispositivo"),
					resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"),
					CtrlAlertDialog.Img.CONFIRMATION, true, true);
			Main.stageAlertDialog.showAndWait();
			if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
				RegData regData = extractDeviceData(
						listViewDev.getSelectionModel().getSelectedItem());
				if (regData.getFlagSuccess()) {
					Comm.cmd(Comm.Action.TX, "BD " + regData.getRegIdx() + " Stat:DEL", Comm.timeout());
					flagUserAction = true;
				}
			}
		}
	}

	/* ************************************************************************
	 * Other functions
	 * ***********************************************************************/
	public void setDevAutomDisp(int devAutomDisp) {
		// Stores the number and re-selects it; if the combo is not filled yet, handleBdReg repeats
		// the selection each time it adds an entry.
		this.devAutomDisp = devAutomDisp;
		updateComboBoxAutomDisp();
	}

	public void setDevAutomArme(int devAutomArme) {
		this.devAutomArme = devAutomArme;
		updateComboBoxAutomArme();
	}

	/* ************************************************************************
	 * Functions for the automation
	 * ***********************************************************************/
	private void clearAutom() {
		// Combo items are cleared but not devAutomDisp and devAutomArme, so the stored selection
		// is re-applied when handleBdReg refills them.
		anchorPaneAutomSelected.setDisable(true);
		comboBoxAutomDisp.getItems().clear();
		comboBoxAutomArme.getItems().clear();
	}
    @FXML
    void actionBtnReadAutom() {
        // clear all
        listViewAutom.getItems().clear();
        comboBoxAutomDisp.getItems().clear();
        comboBoxAutomArme.getItems().clear();
        // disp/arme
        if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR B1010000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR B1020000", Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, "PAR 75", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 76", Comm.timeout());
        }
        // let read dev function do the hard stuff
        actionBtnReadDev();
    }

    @FXML
    void actionComboBoxAutomDisp() {
    }

    @FXML
    void actionComboBoxAutomArme() {
    }

    @FXML
    void actionBtnAutomDispWrite() {
        if (!comboBoxAutomDisp.getItems().isEmpty()) {
            Comm.Model model = Comm.getModel();
            int index = comboBoxAutomDisp.getSelectionModel().getSelectedIndex();
            if (index == 0) {
                if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "PAR B1010000 0", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 75 0", Comm.timeout());
                }
            } else {
                // get device number from list item text
                String s = comboBoxAutomDisp.getItems().get(index);
                int p = s.indexOf(" ");
                if (p != -1) {
                    String sIdx = s.substring(0, p);
                    try {
                        int disp = Integer.parseInt(sIdx);
                        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                            Comm.cmd(Comm.Action.TX, "PAR B1010000 " + disp, Comm.timeout());
                        } else {
                            Comm.cmd(Comm.Action.TX, "PAR 75 " + disp, Comm.timeout());
                        }
                    } catch (NumberFormatException ignored) {
                        System.out.println("ComboBoxAutoDisp - Erro na conversao para inteiro");
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomArmeWrite() {
        if (!comboBoxAutomArme.getItems().isEmpty()) {
            Comm.Model model = Comm.getModel();
            int index = comboBoxAutomArme.getSelectionModel().getSelectedIndex();
            if (index == 0) {
                if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "PAR B1020000 0", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 76 0", Comm.timeout());
                }
            } else {
                // get device number from list item text
                String s = comboBoxAutomArme.getItems().get(index);
                int p = s.indexOf(" ");
                if (p != -1) {
                    String sIdx = s.substring(0, p);
                    try {
                        int disp = Integer.parseInt(sIdx);
                        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                            Comm.cmd(Comm.Action.TX, "PAR B1020000 " + disp, Comm.timeout());
                        } else {
                            Comm.cmd(Comm.Action.TX, "PAR 76 " + disp, Comm.timeout());
                        }
                    } catch (NumberFormatException ignored) {
                        System.out.println("ComboBoxAutoArme - Erro na conversao para inteiro");
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomAcaoPadrao() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                Comm.cmd(Comm.Action.TX, "CMD 29 " + regData.getRegIdx(), Comm.timeout());
            }
        }
    }

    @FXML
    void actionBtnAutomOff() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 0", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 0", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAutomOn() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 100", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 100", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAutomPulsoPadrao() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 101", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 101", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAutomPulso() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (AppCfg.checkAutomTempoPulso(editAutomTempoPulso.getText()) != 0) {
                    if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                        Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 100 " + editAutomTempoPulso.getText(), Comm.timeout());
                    } else {
                        Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 100 " + editAutomTempoPulso.getText(), Comm.timeout());
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomToggle() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 102", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 102", Comm.timeout());
                }
            }
        }
    }

    /* ************************************************************* */

    int getBtnAutomIrIndex(Object source) {
        // Maps an event source to a zero-based IR slot by identity; a source that is none of the
        // 20 buttons gives -1.
        int idx = -1;
        if (source == btnAutomIr1) {
            idx = 0;
        } else if (source == btnAutomIr2) {
            idx = 1;
        } else if (source == btnAutomIr3) {
            idx = 2;
        } else if (source == btnAutomIr4) {
            idx = 3;
        } else if (source == btnAutomIr5) {
            idx = 4;
        } else if (source == btnAutomIr6) {
            idx = 5;
        } else if (source == btnAutomIr7) {
            idx = 6;
        } else if (source == btnAutomIr8) {
            idx = 7;
        } else if (source == btnAutomIr9) {
            idx = 8;
        } else if (source == btnAutomIr10) {
            idx = 9;
        } else if (source == btnAutomIr11) {
            idx = 10;
        } else if (source == btnAutomIr12) {
            idx = 11;
        } else if (source == btnAutomIr13) {
            idx = 12;
        } else if (source == btnAutomIr14) {
            idx = 13;
        } else if (source == btnAutomIr15) {
            idx = 14;
        } else if (source == btnAutomIr16) {
            idx = 15;
        } else if (source == btnAutomIr17) {
            idx = 16;
        } else if (source == btnAutomIr18) {
            idx = 17;
        } else if (source == btnAutomIr19) {
            idx = 18;
        } else if (source == btnAutomIr20) {
            idx = 19;
        }
        return idx;
    }

    @FXML
    void actionBtnAutomIr(ActionEvent event) {
        int index = getBtnAutomIrIndex(event.getSource());
        if (index != -1) {
            RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
            if (regData.getFlagSuccess()) {
                if (regData.getRegStatus() == RegStatus.OK) {
                    if (rbAutomIrTransmitir.isSelected()) {
                        Comm.cmd(Comm.Action.TX, String.format("CMD 9 %d %d", regData.getRegIdx(), index + 1), Comm.timeout());
                    } else if (rbAutomIrCapturar.isSelected()) {
                        Comm.cmd(Comm.Action.TX, String.format("CMD 10 %d %d", regData.getRegIdx(), index + 1), Comm.timeout());
                    } else if (rbAutomIrApagar.isSelected()) {
                        Comm.cmd(Comm.Action.TX, String.format("CMD 11 %d %d", regData.getRegIdx(), index + 1), Comm.timeout());
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomCfgAdvanced() {
        if (listViewAutom.getSelectionModel().getSelectedIndex() != -1) {
            RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
            if (regData.getFlagSuccess()) {
                Main.ctrlCfgAdvanced.deviceData(regData);
                Main.stageCfgAdvanced.show();
            }
        }
    }

    @FXML
    void actionBtnAutomIrRefresh() {
        Comm.cmd(Comm.Action.TX, "CMD 12", Comm.timeout());
    }

    /* ************************************************************* */

    // Shift+Ctrl click on the header shows the advanced tab
    @FXML
    void gridPaneHeaderMiddleClick(MouseEvent event) {
        if (event.isShiftDown() && event.isControlDown()) {
            // The first Shift+Ctrl click adds tabAdvanced to the tab pane; resizeEvent then runs again.
            if (!tabPaneMain.getTabs().contains(tabAdvanced))
                tabPaneMain.getTabs().add(tabAdvanced);
            resizeEvent();
        }
    }

    /* ************************************************************* */
    /* Particoes (parts) tab                                         */
    /* ************************************************************* */

    public void updateIpPar() {
        // Enables the four static IP labels and fields only while cbIpStaticPar is checked.
        if (cbIpStaticPar.isSelected()) {
            lblIpAddrPar.setDisable(false);
            editIpAddrPar.setDisable(false);
            lblIpMaskPar.setDisable(false);
            editIpMaskPar.setDisable(false);
            lblIpGatewayPar.setDisable(false);
            editIpGatewayPar.setDisable(false);
            lblIpDnsPar.setDisable(false);
            editIpDnsPar.setDisable(false);
        } else {
            lblIpAddrPar.setDisable(true);
            editIpAddrPar.setDisable(true);
            lblIpMaskPar.setDisable(true);
            editIpMaskPar.setDisable(true);
            lblIpGatewayPar.setDisable(true);
            editIpGatewayPar.setDisable(true);
            lblIpDnsPar.setDisable(true);
            editIpDnsPar.setDisable(true);
        }
    }

    @FXML
    void actionLabelPart(MouseEvent event) {
        lblP1.setUnderline(false);
        lblP2.setUnderline(false);
        lblP3.setUnderline(false);
        lblP4.setUnderline(false);
        lblP5.setUnderline(false);
        lblP6.setUnderline(false);
        if (event.getSource() == lblP1) {
            lblP1.setUnderline(true);
        } else if (event.getSource() == lblP2) {
            lblP2.setUnderline(true);
        } else if (event.getSource() == lblP3) {
            lblP3.setUnderline(true);
        } else if (event.getSource() == lblP4) {
            lblP4.setUnderline(true);
        } else if (event.getSource() == lblP5) {
            lblP5.setUnderline(true);
        } else if (event.getSource() == lblP6) {
            lblP6.setUnderline(true);
        }
    }

    int getSelectedPart() {
        // Returns 1 when nothing or P1 is underlined; otherwise the first underlined label from P2
        // to P6 decides.
        int result = 1;
        if (lblP2.isUnderline()) {
            result = 2;
        } else if (lblP3.isUnderline()) {
            result = 3;
        } else if (lblP4.isUnderline()) {
            result = 4;
        } else if (lblP5.isUnderline()) {
            result = 5;
        } else if (lblP6.isUnderline()) {
            result = 6;
        }
        return result;
    }

    @FXML
    void actionBtnArmarPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 AT", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 AT:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AP:%d", part), Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AT:%d", part), Comm.timeout());
        }
    }

    @FXML
    void actionBtnDesarmarPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 D", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 D:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 DP:%d", part), Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 D:%d", part), Comm.timeout());
        }
    }

    @FXML
    void actionBtnStayPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 AP", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 AP:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AS:%d", part), Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AP:%d", part), Comm.timeout());
        }
    }

    @FXML
    void actionBtnPanicoPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 P", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 P:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, "CMD 2 P", Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 P:%d", part), Comm.timeout());
        }
    }

    /* ************************************************************* */
    /* Advanced Tab                                                  */
    /* ************************************************************* */

    @FXML
    void actionBtnAdvLogDel() {
        // Only V5 and later models get the confirmation and delete command; on older ones the
        // button does nothing. The 554/654 gate chooses LOGX over LOG.
        Comm.Model model = Comm.getModel();
        int ordinal = Comm.getModel().ordinal();
        int version = Comm.getVersion();
        // newer model/firmware combinations use the extended log command
        boolean isLogX = (
                (ordinal == 5 && version >= 554) ||
                (ordinal == 6 && version >= 654) ||
                (ordinal >= 7)
        );
        if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal()) {
            Main.ctrlAlertDialog.updateText(
                    resourceBundle.getString("apagar_todos_os_registros_do_log"),
                    resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"),
                    CtrlAlertDialog.Img.CONFIRMATION,
                    true, true);
            Main.stageAlertDialog.showAndWait();
            if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
                if (isLogX) {
                    Comm.cmd(Comm.Action.TX, "LOGX DEL", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "LOG DEL", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAdvAtFirmware() {
        // A non-empty name is stored for next start; the command is sent even with an empty name,
        // as CMD 60 "".
        final String filename = textFieldAdvAtFirmware.getText();
        if (!filename.isEmpty()) {
            AppCfg.setFirmwareFileName(filename);
        }
        Comm.cmd(Comm.Action.TX, String.format("CMD 60 \"%s\"", filename), Comm.timeout());
    }

    @FXML
    void actionButtonAdvGsmIpv6() {
        // The address field is cleared first, so it shows only what the new request returns.
        this.textFieldAdvGsmIpv6Addr.clear();
        Comm.cmd(Comm.Action.TX, "PAR 610A0000", Comm.timeout());
    }

    /**
     * Finds the item containing the code as "0x%04X", e.g. 522 gives "0x020A". A match selects it
     * and enables log deletion unless the high byte is 0x02 or 0x05; no match clears the selection
     * and shows "0x…  - ???" as the prompt.
     */
    public void setCustomerCode(int customer_code) {
        boolean code_ok = false;
        int i;
        // Search comboBox for received code
        for (i = 0; i < this.comboBoxAdvCustomerCode.getItems().size(); ++i) {
            if (this.comboBoxAdvCustomerCode.getItems().get(i).indexOf(String.format("0x%04X", customer_code)) != -1) {
                // String matched.
                code_ok = true;
                break;
            }
        }
        if (code_ok) {
            this.comboBoxAdvCustomerCode.setPromptText("");
            this.comboBoxAdvCustomerCode.getSelectionModel().select(i);
            // enable clear log button.
            if (((customer_code & 0xFF00) != 0x0200) && ((customer_code & 0xFF00) != 0x0500)) {
                this.btnAdvLogDel.setDisable(false);
            }
        } else {
            this.comboBoxAdvCustomerCode.setPromptText(String.format("0x%04X - ???", customer_code));
            this.comboBoxAdvCustomerCode.getSelectionModel().select(-1);
        }
    }

    /**
     * Decodes bit 15 as the enable flag, bits 8–14 as hour and the low byte as minute. Example:
     * 38415 (0x960F) gives enabled, 22:15. An hour above 23 or minute above 59 shows 03:33
     * instead.
     */
    public void setCidResetTime(int cid_reset_time) {
        final int hour_mask = 0x7F00;
        final int hour_shift_right = 8;
        final int minute_mask = 0x00FF;
        final int enable_mask = 0x8000;
        // Enable checkBox
        boolean cid_reset_enable = (cid_reset_time & enable_mask) != 0; // Boolean
        // Hour
        int hour = (cid_reset_time & hour_mask) >> hour_shift_right;
        // Minute
        int minute = (cid_reset_time & minute_mask);
        // Constrain range
        if (hour > 23 || minute > 59) {
            hour = 3;
            minute = 33;
        }
        this.checkBoxCidReset.setSelected(cid_reset_enable); // Atualizar botoes
        this.textFieldCidResetTime.setText(String.format("%02d:%02d", hour, minute));
    }

    @FXML
    void actionButtonAdvCustomerCodeWrite() {
        Main.ctrlAlertDialog.updateText(this.resourceBundle.getString("alterar_codigo_do_cliente"), this.resourceBundle.getString("atencao_esta_operacao_ira_apagar_todos_os_dados_da_central"), CtrlAlertDialog.Img.CONFIRMATION, true, true);
        Main.stageAlertDialog.showAndWait();
        if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
            int cod_index = this.comboBoxAdvCustomerCode.getSelectionModel().getSelectedIndex();
            String cod_val = this.comboBoxAdvCustomerCode.getItems().get(cod_index);
            // Extract value. then, convert
            try {
                int cod_num = Integer.parseInt(cod_val.substring(2, 6), 16);
                // Tx
                Comm.cmd(Comm.Action.TX, "CMD 28 " + cod_num, 0L);
            } catch (NumberFormatException e) {
                System.out.println("ComBoxAdvCustomerCode - Erro na conversao para inteiro");
            }
        }
    }

    @FXML
    void actionButtonAdvSirenToneTx() {
        // LOW DUTY CYCLE
        // Get time values
        int time_pulso_ms = Func.Companion.convertToInt(this.textFieldAdvLowDutyCycleTimeOn.getText(), -1);
        int time_periodo_ds = Func.Companion.convertToInt(this.textFieldAdvLowDutyCycleTimeOff.getText(), -1);
        // Validate time values. Tx
        if (time_pulso_ms >= 1 && time_pulso_ms <= 255 && time_periodo_ds >= 10 && time_periodo_ds <= 2550) {
            Comm.cmd(Comm.Action.TX, "PAR A12C0000 " + time_pulso_ms, Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR A12D0000 " + (time_periodo_ds / 10), Comm.timeout());
        }
        // MODULAÇÃO
        // Obter os valores de comboBox e RadioButton
        int freq1_idx = this.comboBoxAdvSirenFreq1.getSelectionModel().getSelectedIndex();
        int freq2_idx = this.comboBoxAdvSirenFreq2.getSelectionModel().getSelectedIndex();
        int time1_idx = this.comboBoxAdvSirenTime1.getSelectionModel().getSelectedIndex();
        int time2_idx = this.comboBoxAdvSirenTime2.getSelectionModel().getSelectedIndex();
        boolean edge1_selected = this.radioButtonAdvSirenEdge1.isSelected();
        boolean edge2_selected = this.radioButtonAdvSirenEdge2.isSelected();
        boolean ramp1_selected = this.radioButtonAdvSirenRamp1.isSelected();
        boolean ramp2_selected = this.radioButtonAdvSirenRamp2.isSelected();
        // Validate parameters
        if (freq1_idx != -1 && freq2_idx != -1 && time1_idx != -1 && time2_idx != -1 &&
                (edge1_selected || ramp1_selected) &&
                (edge2_selected || ramp2_selected)) {
            // Combinar
            final int time1_shifter = 6;
            final int time2_shifter = 18;
            final int freq2_shifter = 12;
            final int ramp1_shifter = 11;
            final int ramp2_shifter = 23;
            // Bits 0–5 freq1, 6–10 time1, 11 ramp1, 12–17 freq2, 18–22 time2, 23 ramp2. Example:
            // freq1 9, time1 4, ramp1, freq2 19, time2 1, edge2 gives 9+256+2048+77824+262144 =
            // 342281.
            int param43 = freq1_idx
                    | (time1_idx << time1_shifter)
                    | (ramp1_selected ? (1 << ramp1_shifter) : 0)
                    | (freq2_idx << freq2_shifter)
                    | (time2_idx << time2_shifter)
                    | (ramp2_selected ? (1 << ramp2_shifter) : 0);
            // Transmitir
            Comm.cmd(Comm.Action.TX, "PAR C1020000 " + param43, Comm.timeout());
        }
    }

    // Eventos de interface
    private void onAutomListKeyPressed(KeyEvent event) {
        // Key press, key release and click all rebuild the automation panel for the current row.
        listViewAutomClickEvent();
    }

    private void onAutomListKeyReleased(KeyEvent event) {
        listViewAutomClickEvent();
    }

    private void onAutomListClick(MouseEvent event) {
        listViewAutomClickEvent();
    }

    private void onDevListKeyPressed(KeyEvent event) {
        // Each of these three events may also send a STAT request when status auto-update is on.
        listViewDevClickEvent();
    }

    private void onDevListKeyReleased(KeyEvent event) {
        listViewDevClickEvent();
    }

    private void onDevListClick(MouseEvent event) {
        listViewDevClickEvent();
    }

    private void onCustomerCodeSelectionChanged(ObservableValue<? extends String> ov, final String old_val, final String new_val) {
        // Governs the customer-code write button, which indexes the list directly.
        int index = this.comboBoxAdvCustomerCode.getSelectionModel().getSelectedIndex();
        this.buttonAdvCustomerCodeWrite.setDisable((index == -1));
    }

    private void onGsmIpv6Toggled(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        // new_val is the new checked state, so the three controls follow the checkbox.
        this.textFieldAdvGsmIpv6Url.setDisable(!new_val);
        this.textFieldAdvGsmIpv6Addr.setDisable(!new_val);
        this.buttonAdvGsmIpv6.setDisable(!new_val);
    }

    private void onAutomTempoPulsoFocusLost(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        // Acts only when focus is lost; a valid time is stored normalized in AppCfg, and the unit
        // label is refreshed in any case.
        if (!new_val) {
            int tempoPulso = AppCfg.checkAutomTempoPulso(editAutomTempoPulso.getText());
            if (tempoPulso != 0) AppCfg.setAutomTempoPulso(String.valueOf(tempoPulso));

            updateLblAutomTempoPulso();
        }
    }

    private static void onDevAutoUpdateChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        AppCfg.setDevAutoUpdate(new_val);
    }

    private static void onDevStatAutoUpdateChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        AppCfg.setDevStatAutoUpdate(new_val);
    }

    private static void onAutomAutoUpdateChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        // Stores the automation checkbox under the same AppCfg setting as the device list's
        // auto-update, and onTabChanged restores both boxes from it.
        AppCfg.setDevAutoUpdate(new_val);
    }

    private void onLoggerLocalChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        handleRadioButtonLoggerClick();
    }

    private void onLoggerRemoteChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        handleRadioButtonLoggerClick();
    }

    private void onGprsParChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        updateGprsPar();
    }

    private void onIpParChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        updateIpPar();
    }

    private void onCidResetChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        // Reads the checkbox directly rather than new_val; both give the same state inside this
        // listener.
        this.labelCidResetTime.setDisable(!this.checkBoxCidReset.isSelected());
        this.textFieldCidResetTime.setDisable(!this.checkBoxCidReset.isSelected());
    }

    private void onTabChanged(ObservableValue<? extends Number> ov, final Number old_val, final Number new_val) {
        // Repeated notifications for the same index are ignored, so tab-specific reads run only on
        // a real change.
        if (Objects.equals(old_val, new_val)) return;

        // Relies on TabPaneIdx entries being ordered like the tabs in the pane.
        TabPaneIdx idx = TabPaneIdx.getEntries().get(new_val.intValue());
        switch (idx) {
            case STATUS -> this.lblTabDesc.setText(this.resourceBundle.getString("status_da_central"));
            case LOG -> this.lblTabDesc.setText(this.resourceBundle.getString("buffer_de_eventos"));
            case NET -> this.lblTabDesc.setText(this.resourceBundle.getString("configuracao_das_interfaces_de_rede_ethernet_wifi_gprs"));
            case USER -> {
                // Setting these checkboxes from AppCfg fires their listeners, which store the same
                // value back; they are restored before updateTab so the read decision uses the
                // saved setting.
                Main.ctrlUser.checkBoxUserAutoUpdate.setSelected(AppCfg.getUserAutoUpdate());
                this.lblTabDesc.setText(this.resourceBundle.getString("cadastro_de_usuarios"));
            }
            case AGENDAMENTO -> {
                Main.ctrlAgenda.checkBoxAgendaAutoUpdate.setSelected(AppCfg.getAgendaAutoUpdate());
                this.lblTabDesc.setText(this.resourceBundle.getString("agendamento_de_data_e_hora"));
            }
            case DEV -> {
                this.checkBoxDevAutoUpdate.setSelected(AppCfg.getDevAutoUpdate());
                this.checkBoxDevStatAutoUpdate.setSelected(AppCfg.getDevStatAutoUpdate());
                this.lblTabDesc.setText(this.resourceBundle.getString("lista_de_dispositivos_cadastrados_na_central"));
            }
            case AUTOM -> {
                this.cbAutomAutoUpdate.setSelected(AppCfg.getDevAutoUpdate());
                this.editAutomTempoPulso.setText(AppCfg.getAutomTempoPulso());
                updateLblAutomTempoPulso();
                this.lblTabDesc.setText(this.resourceBundle.getString("lista_de_dispositivos_de_automacao_cadastrados_na_central"));
                // The automation and advanced tabs re-run updateDevSelected, since the selection
                // source and enabled panels depend on the active tab.
                updateDevSelected();
            }
            case CID -> this.lblTabDesc.setText(this.resourceBundle.getString("parametros_para_conexao_ao_servidor_de_monitoramento"));
            case ALARM -> this.lblTabDesc.setText(this.resourceBundle.getString("configuracao_de_trabalho_do_alarme"));
            case SUPERV -> this.lblTabDesc.setText(this.resourceBundle.getString("eventos_que_enviam_sms_para_o_cliente_final"));
            case PARTITIONS -> this.lblTabDesc.setText(this.resourceBundle.getString("identificacao_basica_da_central"));
            case ADVANCED -> {
                this.lblTabDesc.setText(this.resourceBundle.getString("configuracoes_avancadas_somente_para_uso_da_fabrica"));
                updateDevSelected();
            }
            default -> {}
        }

        // Runs after the description and checkboxes are set, for every tab including ones that
        // only change the caption.
        updateTab(idx);
    }

}
