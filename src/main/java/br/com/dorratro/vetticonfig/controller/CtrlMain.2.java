package br.com.dorratro.vetticonfig.controller;
import br.com.dorratro.vetticonfig.util.AppCfg;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class CtrlMain implements Initializable {

    @FXML public TabPane tabPaneMain;
    @FXML private Label lblTabDesc;
    @FXML public Label lblStatusBar;
    @FXML public Label lblStatusBd;
    @FXML public Button btnConfig;
    @FXML public Button buttonFtp;
    
    // Status da central
    @FXML public TitledPane titledPaneStatLocalConn;
    @FXML public TextArea textAreaDebug;
    @FXML public Label labelModVer;
    @FXML public Label labelMac;
    @FXML public Label labelIp;
    @FXML public Label labelName;
    
    // Conexão central +
    @FXML public CheckBox checkBoxCidReset;
    @FXML public RadioButton radioButtonCidProtoGen;
    @FXML public RadioButton radioButtonCidProtoDorratro;
    /**
     * Built in initialize rather than injected, so this and the other ToggleGroup fields stay null
     * until initialize has run.
     */
    public ToggleGroup toggleGroupCidProto;
    
    @FXML public RadioButton rbCidPriCon1;
    @FXML public RadioButton rbCidPriCon2;
    @FXML public RadioButton rbCidPriCon3;
    @FXML public RadioButton rbCidPriCon4;
    @FXML public RadioButton rbCidPriCon5;
    @FXML public RadioButton rbCidPriCon6;
    public ToggleGroup toggleGroupCidPriCon;

    @FXML public TitledPane titledPaneCidHeartbeat;
    
    // Parâmetros IP
    @FXML public CheckBox cbIpStaticPar;
    @FXML public CheckBox cbIpStaticVar;
    
    // Wifi ponto de acesso
    @FXML public ToggleButton rbWifiApEncryptOpen;
    @FXML public ToggleButton rbWifiApEncryptWpa;
    @FXML public ToggleButton rbWifiApEncryptWpa2;
    @FXML public ToggleButton rbWifiApEncryptWpaWpa2;
    public ToggleGroup toggleGroupWifiApEncrypt;
    
    // Parâmetros GPRS
    @FXML public CheckBox cbGprsStaticPar;

    // Logger
    @FXML public RadioButton radioButtonAdvLoggerLocal;
    @FXML public RadioButton radioButtonAdvLoggerRemote;
    @FXML public Label labelAdvLoggerTimestamp;
    
    // Modo MNS/Sniffer
    @FXML public TitledPane titledPaneAdvMns;
    @FXML public RadioButton rbAdvSnifferOff;
    @FXML public RadioButton rbAdvSnifferPlusCid;
    @FXML public RadioButton rbAdvSnifferOnly;
    @FXML public RadioButton rbAdvDatabaseOnly;
    public ToggleGroup toggleGroupSniffer;
    
    // Advanced
    @FXML private TitledPane titledPaneAdvOptions;
    @FXML private TitledPane titledPaneAdvLogger;
    @FXML private TitledPane titledPaneAdvSniffer;
    @FXML private TitledPane titledPaneAdvSpecialCmd;
    @FXML private Button btnAdvLogDel;
    @FXML private TitledPane titledPaneAdvAtFirmware;
    @FXML private TitledPane titledPaneAdvSirenTone;
    @FXML private HBox hBoxAdvSirenTone;
    @FXML public ComboBox<String> comboBoxAdvSirenFreq1;
    @FXML public ComboBox<String> comboBoxAdvSirenFreq2;
    @FXML public ComboBox<String> comboBoxAdvSirenTime1;
    @FXML public ComboBox<String> comboBoxAdvSirenTime2;
    @FXML public ImageView imageViewAdvSirenTone1;
    @FXML public ImageView imageViewAdvSirenTone2;
    @FXML private TitledPane titledPaneAdvGsmIpv6;
    @FXML public CheckBox checkBoxAdvGsmIpv6;
    @FXML private TitledPane titledPaneAdvCustomerCode;
    @FXML public ComboBox<String> comboBoxAdvCustomerCode;
    
    // Dispositivos
    @FXML private ListView<String> listViewDev;
    @FXML public CheckBox checkBoxDevStatAutoUpdate;
    @FXML public HBox hBoxDevStat;
    @FXML private CheckBox checkBoxDevAutoUpdate;
    @FXML private ListView<String> listViewAutom;

    // Automação
    @FXML private TitledPane titledPaneAutomCmd;
    @FXML private TitledPane titledPaneAutomDisp;
    @FXML private TitledPane titledPaneAutomArme;
    @FXML private TextField editAutomTempoPulso; 
    @FXML private TitledPane titledPaneAutomIr;
    @FXML private RadioButton rbAutomIrTransmitir;
    @FXML private RadioButton rbAutomIrCapturar;
    @FXML private RadioButton rbAutomIrApagar;
    public ToggleGroup toggleGroupAutomIr;
    @FXML private CheckBox cbAutomAutoUpdate;

    private ResourceBundle resourceBundle;
    private ArrayList<Integer> arrayListDev;

    @Override // javafx.fxml.Initializable method
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // Kept for later lookups. getString throws MissingResourceException for an absent key, so
        // both tooltip keys and "status_da_central" must exist in every bundle.
        this.resourceBundle = resourceBundle;
        // Starts empty on every initialize.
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
        // Runs after the labels and debug area are emptied, so the window opens with blank fields
        // as well as disabled controls.
        disableAllComponents();
        updateFtpVisualComponents();
        clearStatus();
        // Hidden rather than disabled, so it takes no room until something makes it visible again.
        titledPaneStatLocalConn.setVisible(false);
    
        // RadioButtons: Conexão central +
        toggleGroupCidProto = new ToggleGroup();
        // Mutual exclusion only holds once each radio is in the group. Deselecting both afterwards
        // leaves the group with no selected toggle, not a default protocol.
        radioButtonCidProtoGen.setToggleGroup(toggleGroupCidProto);
        radioButtonCidProtoDorratro.setToggleGroup(toggleGroupCidProto);
        radioButtonCidProtoGen.setSelected(false);
        radioButtonCidProtoDorratro.setSelected(false);
        // Six priority radios share one group, so at most one can be selected; all start cleared.
        toggleGroupCidPriCon = new ToggleGroup();
        rbCidPriCon1.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon2.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon3.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon4.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon5.setToggleGroup(toggleGroupCidPriCon);
        rbCidPriCon6.setToggleGroup(toggleGroupCidPriCon);
        // All six are cleared, so getSelectedToggle() on this group returns null until one is
        // chosen.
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
        // These checkboxes are reset before their listeners are attached at the end of initialize,
        // so the reset does not trigger their handlers.
        cbIpStaticVar.setSelected(false);
        // Starts hidden and disabled; both must be undone for the user to toggle it.
        cbIpStaticVar.setVisible(false);
        cbIpStaticVar.setDisable(true);
        // The inline style overrides the stylesheet's reduced opacity for disabled controls, so
        // the checkbox reads at full strength while disabled.
        cbIpStaticVar.setStyle("-fx-opacity: 1");

        // Parâmetros GPRS
        cbGprsStaticPar.setSelected(false);

        // RadioButtons: Wifi ponto de acesso
        toggleGroupWifiApEncrypt = new ToggleGroup();
        // ToggleButtons in a ToggleGroup can all be off, unlike a radio group that always has a
        // selection. Clearing all four leaves no encryption chosen.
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
        // Called with false so the window starts with that element not shown.
        showLabelDeviceMakeNewTx(false);

        // Automação
        titledPaneAutomCmd.setDisable(true);
        titledPaneAutomDisp.setDisable(true);
        titledPaneAutomArme.setDisable(true);
        titledPaneAutomIr.setDisable(true);
        // Of all the groups built here, only the IR group starts with a selection. Transmitir is
        // selected before any listener exists.
        toggleGroupAutomIr = new ToggleGroup();
        rbAutomIrTransmitir.setToggleGroup(toggleGroupAutomIr);
        rbAutomIrCapturar.setToggleGroup(toggleGroupAutomIr);
        rbAutomIrApagar.setToggleGroup(toggleGroupAutomIr);
        rbAutomIrTransmitir.setSelected(true);
        // Created here but populated by the sniffer radios just below. It must exist before those
        // setToggleGroup calls.
        toggleGroupSniffer = new ToggleGroup();

        // Advanced - modo sniffer / mns
        rbAdvSnifferOff.setToggleGroup(toggleGroupSniffer);
        rbAdvSnifferPlusCid.setToggleGroup(toggleGroupSniffer);
        rbAdvSnifferOnly.setToggleGroup(toggleGroupSniffer);
        rbAdvDatabaseOnly.setToggleGroup(toggleGroupSniffer);
        // All four sniffer modes start unselected, so no mode is implied until one is chosen.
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
        // The customer-code pane is disabled here and may also be hidden further down. Hiding does
        // not re-enable it.
        titledPaneAdvCustomerCode.setDisable(true);
        titledPaneAdvSirenTone.setDisable(true);
        labelAdvLoggerTimestamp.setText("");
        // Siren images are dimmed to 0.2 at start, matching the disabled siren pane.
        imageViewAdvSirenTone1.setOpacity(0.2);
        imageViewAdvSirenTone2.setOpacity(0.2);
        // Binding the HBox minimum width to the pane width makes it stretch with the pane instead
        // of shrinking to its content.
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
        // One counter shared by both siren loops; each loop resets it.
        int i;
        // Items are added in a fixed order, and index 0 must stay the "0xFFFF - Padrão" entry
        // because select(0) below relies on it. Each entry starts with its hex code followed by "
        // - ", which the selection listener receives as part of the string.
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
        // Selecting before the listener at the end of initialize is attached means the default
        // selection does not fire that handler.
        comboBoxAdvCustomerCode.getSelectionModel().select(0);
        
        // Advanced - tom de sirene
        for (i = 1; i <= 64; i++) {
            // Sixty-four steps of 100 Hz: entry index k shows (k + 1) * 100 Hz, so index 0 is "100
            // Hz" and index 63 is "6400 Hz". Both frequency combos get identical lists, so an
            // index means the same value in either.
            comboBoxAdvSirenFreq1.getItems().add(String.format("%d Hz", i * 100));
            comboBoxAdvSirenFreq2.getItems().add(String.format("%d Hz", i * 100));
        }
        for (i = 1; i <= 32; i++) {
            // Thirty-two steps of 100 ms: index k shows (k + 1) * 100 ms, from "100 ms" at 0 to
            // "3200 ms" at 31. Both time combos share the same mapping.
            comboBoxAdvSirenTime1.getItems().add(String.format("%d ms", i * 100));
            comboBoxAdvSirenTime2.getItems().add(String.format("%d ms", i * 100));
        }

        // Código de cliente só no modo fábrica
        if (!AppCfg.modoFabrica()) {
            // Hidden only. The combo keeps its items and its index 0 selection, and its listener
            // is still attached.
            titledPaneAdvCustomerCode.setVisible(false);
        }
        
        // Habilitar menu IPv6
        if (!AppCfg.showIpv6()) {
            // Hidden only. The IPv6 checkbox and its listener remain in place while invisible.
            titledPaneAdvGsmIpv6.setVisible(false);
        }

        // Listener: Mudança na seleção das abas -------------------------------
        tabPaneMain.getSelectionModel().selectedIndexProperty().addListener(
                (ObservableValue<? extends Number> ov, Number t, Number t1) -> _lambda$initialize$0(ov, t, t1));
        // ---------------------------------------------------------------------

        // Listener: Mudança nos controles dos formulários ---------------------
        
        // CheckBox (Conexão de monitoramento): Reset canal de mensagens
        checkBoxCidReset.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov,
                Boolean oldState, Boolean newState) -> _lambda$initialize$1(ov, oldState, newState));
        
        // CheckBox (Conexão de monitoramento): Parâmetros IP
        cbIpStaticPar.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$2(ov, oldState, newState));
        
        // CheckBox (Conexão de monitoramento): Parâmetros GPRS
        cbGprsStaticPar.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$3(ov, oldState, newState));
        
        // Radio button (advanced): Logger local
        radioButtonAdvLoggerLocal.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$4(ov, oldState, newState));
        
        // Radio button (advanced): Logger remoto
        radioButtonAdvLoggerRemote.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$5(ov, oldState, newState));
        
        // Atualização automática dos dispositivos na central ------------------
        checkBoxDevAutoUpdate.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$6(ov, oldState, newState));
        // ---------------------------------------------------------------------

        // Atualização automática do STATUS dos dispositivos na central --------
        checkBoxDevStatAutoUpdate.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$7(ov, oldState, newState));
        // ---------------------------------------------------------------------

        // Atualização automática (listView: Automação)
        cbAutomAutoUpdate.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$8(ov, oldState, newState));
        
        // Foco no text field de tempo de pulso (Automação)
        editAutomTempoPulso.focusedProperty().addListener((ObservableValue<? extends Boolean> ov,
                Boolean oldState, Boolean newState) -> _lambda$initialize$9(ov, oldState, newState));

        // Registered after every initial setSelected call, so it reacts only to later changes of
        // the IPv6 checkbox.
        checkBoxAdvGsmIpv6.selectedProperty().addListener((
                ObservableValue<? extends Boolean> ov, 
                Boolean oldState, Boolean newState) -> _lambda$initialize$10(ov, oldState, newState));

        // Receives full item strings such as "0x0100 - Cliente Alfa". The new value can be null if
        // the selection is cleared.
        comboBoxAdvCustomerCode.getSelectionModel().selectedItemProperty().addListener((
                ObservableValue<? extends String> ov, String oldCode, String newCode) ->
                _lambda$initialize$11(ov, oldCode, newCode));
        // ---------------------------------------------------------------------

        // Listener: Mouse e teclado na lista de dispositivos da central
        listViewDev.setOnMouseClicked((MouseEvent event) -> _lambda$initialize$12(event));
        // Both key press and key release are routed, so one keystroke reaches this list's handlers
        // twice.
        listViewDev.setOnKeyPressed((KeyEvent event) -> _lambda$initialize$13(event));
        listViewDev.setOnKeyReleased((KeyEvent event) -> _lambda$initialize$14(event));
        // ---------------------------------------------------------------------

        // Listener: Mouse e teclado na lista de automação
        listViewAutom.setOnMouseClicked((MouseEvent event) -> _lambda$initialize$15(event));
        // Same mouse and key wiring as the device list, with separate handlers for the automation
        // list.
        listViewAutom.setOnKeyPressed((KeyEvent event) -> _lambda$initialize$16(event));
        listViewAutom.setOnKeyReleased((KeyEvent event) -> _lambda$initialize$17(event));
        // * FIM *** Listener: Mudança nos controles dos formulários ***********
    } // Fim do método initialize
}
