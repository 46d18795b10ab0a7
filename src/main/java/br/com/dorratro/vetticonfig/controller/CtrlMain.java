package br.com.dorratro.vetticonfig.controller;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Timer;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Controller of the main screen. Declares the JavaFX controls bound to the
 * tabs, status panels, device, automation and advanced settings views,
 * together with the shared state fields used by those views.
 */
public class CtrlMain implements Initializable {
    // controles principais
    @FXML
    public TabPane tabPaneMain;
    @FXML
    public Tab tabAlarm;
    @FXML
    public Tab tabSuperv;
    @FXML
    public Tab tabPartitions;
    @FXML
    public Tab tabUser;
    @FXML
    public Tab tabAgendamento;
    @FXML
    public Tab tabLog;
    @FXML
    public SplitPane splitPaneDebug;
    @FXML
    private Label lblTabDesc;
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
    @FXML
    public AnchorPane anchorPaneHeader;
    @FXML
    public Button btnLocal;
    @FXML
    public Button btnRemote;
    @FXML
    public Button btnReset;
    @FXML
    public Button btnAtFirmware;
    @FXML
    public Button btnResync;
    @FXML
    public Button btnConfig;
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
    @FXML
    private Button btnArmarPart, btnDesarmarPart, btnStayPart, btnPanicoPart;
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
    @FXML
    public TitledPane titledPaneStatLocalConn;
    @FXML
    public RadioButton radioButtonStatLocalConnNot, radioButtonStatLocalConnAlways, radioButtonStatLocalConnUntil;
    @FXML
    public ToggleButton toggleButtonStatLocalConn1, toggleButtonStatLocalConn4, toggleButtonStatLocalConn12,
            toggleButtonStatLocalConn24;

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
    @FXML
    public TextField editCidAccount;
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
    @FXML
    public Label labelCidResetTime;
    @FXML
    public TextField textFieldCidResetTime;

    @FXML
    public TitledPane titledPaneCidProto;
    @FXML
    public RadioButton radioButtonCidProtoGen;
    @FXML
    public RadioButton radioButtonCidProtoDorratro;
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
    @FXML
    public TextField editWifiApPsw;
    @FXML
    public TextField editWifiApChannel;
    @FXML
    public CheckBox cbWifiApSsidVisible;
    /**
     * These are ToggleButtons rather than RadioButtons. Clicking a selected ToggleButton clears
     * it, so toggleGroupWifiApEncrypt can end up with no selected toggle even after the user
     * picked one.
     */
    @FXML
    public ToggleButton rbWifiApEncryptOpen;
    @FXML
    public ToggleButton rbWifiApEncryptWpa;
    @FXML
    public ToggleButton rbWifiApEncryptWpa2;
    @FXML
    public ToggleButton rbWifiApEncryptWpaWpa2;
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

    @FXML
    public TitledPane titledPaneCellNetwork;
    @FXML
    public RadioButton radioButtonCellNetworkAuto;
    @FXML
    public RadioButton radioButtonCellNetwork2G;
    @FXML
    public RadioButton radioButtonCellNetwork3G4G;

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
    @FXML
    public CheckBox checkBoxAdvAutoUpdate;

    @FXML
    public CheckBox checkBoxAdvPreservarSenha;

    @FXML
    public CheckBox checkBoxAdvAppConnectionAllowed;

    @FXML
    public Label labelAdvEmpresa;
    @FXML
    public TextField textFieldAdvEmpresa;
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
    public ToggleGroup toggleGroupSniffer;

    @FXML
    private TitledPane titledPaneAdvOptions;
    @FXML
    private TitledPane titledPaneAdvLogger;
    @FXML
    private TitledPane titledPaneAdvSniffer;
    @FXML
    private TitledPane titledPaneAdvSpecialCmd;
    @FXML
    private Button btnAdvLogDel;

    @FXML
    private TitledPane titledPaneAdvAtFirmware;
    @FXML
    private TextField textFieldAdvAtFirmware;

    @FXML
    private TitledPane titledPaneAdvSirenTone;
    @FXML
    private HBox hBoxAdvSirenTone;
    @FXML
    public TextField textFieldAdvLowDutyCycleTimeOn;
    @FXML
    public TextField textFieldAdvLowDutyCycleTimeOff;
    /**
     * A ComboBox value starts as null until an item is chosen or set, so reading these four combo
     * boxes must allow for null.
     */
    @FXML
    public ComboBox<String> comboBoxAdvSirenFreq1;
    @FXML
    public ComboBox<String> comboBoxAdvSirenFreq2;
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
    @FXML
    public ComboBox<String> comboBoxAdvCustomerCode;
    @FXML
    private Button buttonAdvCustomerCodeWrite;

// tab dispositivos
    @FXML
    public SplitPane splitPaneDev;
    @FXML
    private AnchorPane anchorPaneDevSelected;

    @FXML
    private VBox vboxDev;
    /**
     * The selection model returns index -1 when no row is selected, so any index taken from this
     * list must be checked before use.
     */
    @FXML
    private ListView<String> listViewDev;

    @FXML
    private Label lblDevType;
    @FXML
    private Label lblDevVer;
    @FXML
    private TextField editDevName;
    @FXML
    private VBox vboxDevId;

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

    @FXML
    private TitledPane titledPaneDevCfgLr;

    @FXML
    private TitledPane titledPaneDevCfgPresencaLr;
    @FXML
    private CheckBox checkBoxDevPresencaLrSup24h;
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

    @FXML
    private TitledPane titledPaneDevCfgTxLr;
    @FXML
    private CheckBox checkBoxDevTxLrRfEnabled;
    @FXML
    private CheckBox checkBoxDevTxLrTamperEnabled;
    @FXML
    private CheckBox checkBoxDevTxLrInvertedLogic;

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

    @FXML
    private GridPane gridPaneDevBottomButtons;
    @FXML
    private CheckBox checkBoxDevAutoUpdate;
    @FXML
    private Button btnDevCfgAdvanced;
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
    @FXML
    private RadioButton rbAutomIrTransmitir, rbAutomIrCapturar, rbAutomIrApagar;
    public ToggleGroup toggleGroupAutomIr;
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
     * This field starts null. It holds a bundle only after code assigns one, such as the bundle
     * Initializable.initialize receives.
     */
    private ResourceBundle resourceBundle;

    /**
     * The field starts at -1 rather than 0, so the initial state stays distinct from the value 0.
     */
    private int devSelected = -1;
    /**
     * Both fields start at the int default of 0.
     */
    private int devAutomDisp, devAutomArme;
    /**
     * This field starts false and is public, so other classes can read and change it directly.
     */
    public boolean flagUserAction = false;

    /**
     * The list is declared without an instance, so it is null until assigned. Unboxing a null
     * Integer element throws NullPointerException.
     */
    private ArrayList<Integer> arrayListDev;

    /**
     * java.util.Timer starts its background thread as soon as it is constructed, here with the
     * controller. The thread is non-daemon, so it keeps the JVM running until cancel() is called.
     * Tasks run on that thread, not on the JavaFX Application Thread, so they must go through
     * Platform.runLater before touching any control. Once the timer is cancelled, it cannot
     * schedule again: schedule throws IllegalStateException, so a new Timer is needed.
     */
    private Timer timerObjCadRemoto = new Timer();
    /**
     * This field starts at the int default of 0.
     */
    private int tmrCadRemoto;

}
