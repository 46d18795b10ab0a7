package br.com.dorratro.vetticonfig.controller;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStatus;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

@SuppressWarnings("SpellCheckingInspection")
public class CtrlMain implements Initializable {

    @FXML public TabPane tabPaneMain;
    @FXML public Button btnWrite;
    @FXML private AnchorPane anchorPaneDevSelected;
    @FXML private VBox vboxDev;
    @FXML private ListView<String> listViewDev;
    @FXML private Label lblDevType;
    @FXML private Label lblDevVer;
    @FXML private TextField editDevName;
    @FXML private VBox vboxDevId;
    @FXML private GridPane gridPaneDevPartAndZones;
    @FXML private TitledPane titledPanePart;
    @FXML private CheckBox cbDevPart1;
    @FXML private CheckBox cbDevPart2;
    @FXML private CheckBox cbDevPart3;
    @FXML private CheckBox cbDevPart4;
    @FXML private CheckBox cbDevPart5;
    @FXML private CheckBox cbDevPart6;
    @FXML private TitledPane titledPaneZone;
    @FXML private CheckBox cbDevZoneH24;
    @FXML private CheckBox cbDevZoneTemp;
    @FXML private CheckBox cbDevZoneSilenc;
    @FXML private CheckBox cbDevZoneInibido;
    @FXML private CheckBox cbDevZoneStay;
    @FXML private CheckBox cbDevZonePortao;
    @FXML private TitledPane titledPaneDevZs;
    @FXML private CheckBox cbDevZs1;
    @FXML private CheckBox cbDevZs2;
    @FXML private CheckBox cbDevZs3;
    @FXML private CheckBox cbDevZs4;
    @FXML private CheckBox cbDevZs5;
    @FXML private CheckBox cbDevZs6;
    @FXML private CheckBox cbDevZs7;
    @FXML private CheckBox cbDevZs8;
    @FXML private TitledPane titledPaneDevCfgLr;
    @FXML private TitledPane titledPaneDevCfgPresencaLr;
    @FXML private CheckBox checkBoxDevPresencaLrSup24h;
    @FXML private TitledPane titledPaneDevCfgPlrExt;
    @FXML private CheckBox checkBoxDevPlrExtSup24h;
    @FXML private RadioButton radioButtonDevPlrExt0;
    @FXML private RadioButton radioButtonDevPlrExt1;
    @FXML private RadioButton radioButtonDevPlrExt2;
    @FXML private RadioButton radioButtonDevPlrExt3;
    @FXML private RadioButton radioButtonDevPlrExt4;
    @FXML private RadioButton radioButtonDevPlrExt5;
    @FXML private RadioButton radioButtonDevPlrExt6;
    @FXML private RadioButton radioButtonDevPlrExt7;
    @FXML private TitledPane titledPaneDevShox;
    @FXML private CheckBox checkBoxDevSinalVidaLr;
    @FXML private CheckBox checkBoxDevShoxReedSwitch;
    @FXML private CheckBox checkBoxDevShoxSensManual;
    @FXML private RadioButton radioButtonDevShoxSens1;
    @FXML private RadioButton radioButtonDevShoxSens2;
    @FXML private RadioButton radioButtonDevShoxSens3;
    @FXML private RadioButton radioButtonDevShoxSens4;
    @FXML private RadioButton radioButtonDevShoxSens5;
    @FXML private TitledPane titledPaneDevCfgAs;
    @FXML private CheckBox checkBoxDevAsReedSwitch;
    @FXML private CheckBox checkBoxDevAsShoxSens;
    @FXML private TitledPane titledPaneDevCfgTxLr;
    @FXML private CheckBox checkBoxDevTxLrRfEnabled;
    @FXML private CheckBox checkBoxDevTxLrTamperEnabled;
    @FXML private CheckBox checkBoxDevTxLrInvertedLogic;
    @FXML private TitledPane titledPaneDevAutom;
    @FXML private RadioButton radioButtonDevAutomOn;
    @FXML private RadioButton radioButtonDevAutomOff;
    @FXML private RadioButton radioButtonDevAutomToggle;
    @FXML private RadioButton radioButtonDevAutomPulse;
    @FXML private TitledPane titledPaneDevStat;
    @FXML public Separator separator1;
    @FXML public Separator separator2;
    @FXML public Separator separator3;
    @FXML public Separator separator4;
    @FXML public Separator separator5;
    @FXML public Label labelDevLabelBat;
    @FXML public Label labelDevLabelTamper;
    @FXML public Label labelDevLabelRssi;
    @FXML public Label labelDevLabelSensor;
    @FXML public Label labelDevBat;
    @FXML public Label labelDevTamper;
    @FXML public Label labelDevRssi;
    @FXML public Label labelDevSensor;
    @FXML public HBox hBoxDevStat;

    /**
     * Rebuilds the device pane from the row selected on the DEV or AUTOM tab. It clears the pane
     * first, then fills the fields and appends the frames that apply to this device.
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
        // The selection stays -1 unless the record is OK or DEACTIVATED.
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
        // This compares against enum ordinals, so the order of TabPaneIdx must match the order of
        // the tabs. On any other tab, selected stays "" and idx stays -1.
        if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal()) {
            selected = listViewDev.getSelectionModel().getSelectedItem();
            idx = listViewDev.getSelectionModel().getSelectedIndex();
        }
        if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
            selected = listViewAutom.getSelectionModel().getSelectedItem();
            idx = listViewAutom.getSelectionModel().getSelectedIndex();
        }
        RegData regData = extractDeviceData(selected);
        // If extraction fails, only the clearing above takes effect. No field is filled and no
        // frame is appended.
        if (regData.getFlagSuccess()) {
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
                // From SMARTALARM32_V2 on, the branch below sets both boxes again. Only older
                // models keep these values.
                cbDevZoneStay.setDisable(model < Comm.Model.SMARTALARM32_V2.ordinal());
                cbDevZonePortao.setDisable(model < Comm.Model.SMARTALARM32_V5.ordinal());
                if (model >= Comm.Model.SMARTALARM32_V2.ordinal()) {
                    // Deactivated records, unknown types and a lost connection leave the name,
                    // zone and partition panes as they were. They are not enabled here.
                    if ((regData.getRegStatus() != RegStatus.DEACTIVATED) && (regData.getDevType() != DevType.UNKNOWN) && Comm.isConnected()) {
                        editDevName.setDisable(false);
                        titledPaneZone.setDisable(false);
                        titledPanePart.setDisable(false);
                    }
                    // Non-sensors keep only the inhibit flag editable. Their partitions are still
                    // shown.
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
                        // even if the stored flag is set.
                        cbDevZonePortao.setDisable(infra);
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
                    // The ZS pane appears only for sensors on SMARTALARM32_V5 or later with panel
                    // version 509 or later.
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
                    // devVersion is the device's own version, while version is the panel's. isGtW
                    // checks the device (703 or later) and isGtW2 checks the panel (514 or later).
                    // Most LR configuration needs both to pass.
                    int devVersion = Func.Companion.deviceVersionToInt(regData.getStrVer());
                    boolean isGtW = devVersion >= 703;
                    boolean isGtW2 = version >= 514;
                    boolean isPanico = regData.getDevType() == DevType.BOTAO_PANICO;
                    boolean isTeclado = regData.getDevType() == DevType.SMART_TECLADO;
                    boolean isCr = regData.getDevType() == DevType.CR4 || regData.getDevType() == DevType.CR8;
                    boolean isAberturaS = regData.getDevType() == DevType.ABERTURA_S;
                    // Panic buttons and keypads always have the life-signal setting. Shox, long
                    // infra, long magnetic and LR transmitter have it only when the device version
                    // is 703 or later.
                    boolean isSinalVida = regData.getDevType() == DevType.BOTAO_PANICO || regData.getDevType() == DevType.SMART_TECLADO
                            || (isGtW && (regData.getDevType() == DevType.ABERTURA_SHOX || regData.getDevType() == DevType.INFRA_LONGO || regData.getDevType() == DevType.MAG_LONGO || regData.getDevType() == DevType.TRANSMISSOR_LR));
                    boolean isSensorComFio = regData.getDevType() == DevType.SENSOR_COM_FIO;
                    boolean isSwitch = regData.getDevType() == DevType.INTERRUPTOR || regData.getDevType() == DevType.SMARTPLUG;
                    boolean isSirene = regData.getDevType() == DevType.SIRENE_SEM_FIO;
                    boolean isAberturaShox = isGtW && regData.getDevType() == DevType.ABERTURA_SHOX;
                    boolean isInfraLongo = regData.getDevType() == DevType.INFRA_LONGO;
                    // The TxLr pane needs device version 707. The inverted-logic box inside it
                    // needs 709 or later and stays disabled below that.
                    boolean isTxLr = regData.getDevType() == DevType.TRANSMISSOR_LR && devVersion >= 707;
                    boolean isTxLr710 = regData.getDevType() == DevType.TRANSMISSOR_LR && devVersion >= 709;
                    // Configuração SensorLr
                    GUIpanelLrCfgVisible = isGtW2 && isSinalVida;
                    // The box shows the inverse of the stored disabled flag.
                    checkBoxDevSinalVidaLr.setSelected(isGtW2 && isSinalVida && !regData.getDevCfg().getSinalVidaDisabled());
                    // Configuração PresençaLr
                    GUIpanelPresencaLrCfgVisible = isGtW2 && (isInfraLongo && devVersion < 800);
                    checkBoxDevPresencaLrSup24h.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSup24h());
                    // Configuração LRExt/PLRExt
                    GUIpanelPlrExtCfgVisible = isGtW2 && (isInfraLongo && devVersion >= 800);
                    checkBoxDevPlrExtSup24h.setSelected(isGtW2 && isInfraLongo && regData.getDevCfg().getSup24h());
                    // Only a sensitivity from 0 to 7 selects a button, and it selects exactly one.
                    // Any other value leaves all eight unselected.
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
                    // On the shox, sensitivity 0 means manual, and 1 to 5 map to the five radio
                    // buttons. When manual is selected, the radios are disabled and their
                    // selection is left as it was.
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
                    if (isAberturaS) {
                        checkBoxDevAsReedSwitch.setSelected(regData.getDevCfg().getReedSwitchDisabled());
                        // On Abertura S, the shox box is on only when sensitivity equals 1.
                        checkBoxDevAsShoxSens.setSelected(regData.getDevCfg().getSensitivity() == 0x1);
                    } else {
                        checkBoxDevAsReedSwitch.setSelected(false);
                        checkBoxDevAsShoxSens.setSelected(false);
                    }
                    if (isTxLr) {
                        // For a TxLr the sensitivity field is a bit mask: bit 0 turns on RF, bit 1
                        // turns on tamper and bit 2 turns on inverted logic. For example, 5 turns
                        // on RF and inverted logic and leaves tamper off. For other device types
                        // these three boxes are not touched here.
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

                    // Battery is stored in tenths of a volt, so a value of 37 shows as "3.7 V".
                    // String.format uses the default locale, so the decimal separator may show as
                    // a comma.
                    strBatc = "%.1f V";
                    // The list row index is used directly as the index into the status table, so
                    // the list order must match that table's order, row for row.
                    ibatc = Func.Companion.getRegStatDb().get(idx).getBat();
                    rssi = Func.Companion.getRegStatDb().get(idx).getRssi();
                    tamper = Func.Companion.getRegStatDb().get(idx).getTamper();
                    labelDevBat.setText(!supportStat ? "" : (isSensorComFio ? "---" : String.format(strBatc, (float) ibatc / 10)));
                    // CR, switch, siren and wired sensor have no tamper reading and show "---".
                    labelDevTamper.setText(!supportStat ? "" : ((isCr || isSwitch || isSirene || isSensorComFio) ? "---" : (tamper ? resourceBundle.getString("violada") : "ok")));
                    labelDevRssi.setText(!supportStat ? "" : (isSensorComFio ? "---" : String.valueOf(rssi)));
                    // The label is shown for a wireless device whose battery and RSSI are both
                    // zero.
                    showLabelDeviceMakeNewTx(!(isSensorComFio || ibatc != 0 || rssi != 0));
                    // strBatc is reused here as the text shown when stat is false: off, normal or
                    // closed. strRssi holds the text for true: on, paired or open.
                    strBatc = (isSwitch || isSirene) ? resourceBundle.getString("desligado") : (infra ? resourceBundle.getString("normal") : resourceBundle.getString("fechado"));
                    String strRssi = (isSwitch || isSirene) ? resourceBundle.getString("ligado") : (infra ? resourceBundle.getString("pareado") : resourceBundle.getString("aberto"));
                    // CR, panic button and keypad have no sensor state and show "---".
                    labelDevSensor.setText(!supportStat ? "" : ((isCr || isPanico || isTeclado) ? "---" : (Func.Companion.getRegStatDb().get(idx).getStat() ? strRssi : strBatc)));
                    labelDevLabelSensor.setText((isSwitch || isSirene) ? resourceBundle.getString("status") : resourceBundle.getString("sensor"));
                    boolean inibido = regData.getDevZone().getInibido();
                    // The status row is swapped for a single icon and message when the zone is
                    // inhibited or supRf is false. Inhibited takes precedence for both the icon
                    // and the message.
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
                    // The advanced buttons are only enabled here. This method never disables them.
                    if (isGtW2 && (regData.getDevType() == DevType.SMARTPLUG || regData.getDevType() == DevType.VENTILADOR || regData.getDevType() == DevType.IR_CLONER
                            || regData.getDevType() == DevType.SIRENE_SEM_FIO || regData.getDevType() == DevType.INTERRUPTOR)) {
                        btnDevCfgAdvanced.setDisable(false);
                        btnAutomCfgAdvanced.setDisable(false);
                    }
                    btnAutomAcaoPadrao.setDisable(!supportAutom);
                } else { // modelos anteriores ao SMARTALARM32_V2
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
            // Action buttons and the selected panes are enabled only while connected.
            if (Comm.isConnected()) {
                if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal())
                    anchorPaneDevSelected.setDisable(false);
                if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
                    anchorPaneAutomSelected.setDisable(false);
                    // The IR cloner uses only the IR pane. Every other type gets every pane except
                    // IR.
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
                        // From SMARTALARM32_V2 on, an active device cannot be deactivated from
                        // here. A deactivated one can still be reactivated below.
                        if (model >= Comm.Model.SMARTALARM32_V2.ordinal()) {
                            btnDevDeactivate.setVisible(false);
                        } else if (regData.getDevType() != DevType.UNKNOWN) {
                            btnDevDeactivate.setText(resourceBundle.getString("desativar"));
                            btnDevDeactivate.setVisible(true);
                            btnDevDeactivate.setDisable(false);
                        }
                        btnDevDelete.setDisable(false);
                        // Write stays disabled for unknown types, while delete is still allowed.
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
            // Remote registration and the bottom buttons are always appended last.
            vboxDev.getChildren().addAll(titledPaneDevCadRemoto);
            vboxDev.getChildren().addAll(gridPaneDevBottomButtons);
        }
    }
}
