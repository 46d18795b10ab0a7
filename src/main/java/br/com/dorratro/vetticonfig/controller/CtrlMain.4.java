package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.DevCfg;
import br.com.dorratro.vetticonfig.util.DevPart;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.DevZone;
import br.com.dorratro.vetticonfig.util.DevZs;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStatus;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;

import org.jetbrains.annotations.NonNls;

/**
 * Controller for the main configuration window. It enables, disables or relabels controls
 * according to the connected model and firmware, and turns raw device-register lines into RegData.
 */
public class CtrlMain implements Initializable {
    @FXML
    public Tab tabAgendamento;
    @FXML
    public Button btnResync;
    @FXML
    public TitledPane titledPaneStatLocalConn;
    @FXML
    public Label lblCidServer2;
    @FXML
    public Label lblCidPort2;
    @FXML
    public TextField editCidServer2;
    @FXML
    public TextField editCidPort2;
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
    public RadioButton radioButtonCidProtoDorratro;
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
    @FXML
    public TitledPane titledPaneCidHeartbeat;
    @FXML
    public CheckBox cbWifiApSsidVisible;
    @FXML
    public TitledPane titledPaneGprsVar;
    @FXML
    public TitledPane titledPaneCellNetwork;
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
    public RadioButton radioButtonAdvLoggerRemote;

    @FXML private TitledPane titledPaneAdvSpecialCmd;
    @FXML private Button btnAdvLogDel;
    @FXML private TitledPane titledPaneAdvAtFirmware;
    @FXML private TitledPane titledPaneAdvSirenTone;
    @FXML
    public ImageView imageViewAdvSirenTone1;
    @FXML
    public ImageView imageViewAdvSirenTone2;
    @FXML private TitledPane titledPaneAdvGsmIpv6;
    @FXML private TitledPane titledPaneAdvCustomerCode;
    @FXML private Label lblDevType;
    @FXML
    private Button btnDevDeactivate;

    /**
     * Used for the schedule tab title in updateModelDependentComponents. It must be set before
     * that method runs, or getString throws NullPointerException.
     */
    private ResourceBundle resourceBundle;
    /**
     * The two tab bodies swapped into tabAgendamento. If the chosen one is still null when the
     * model is applied, the tab is left with no content.
     */
    Parent parentArmeProg;
    Parent parentAgenda;

    /**
     * Applies model and firmware gating to this window, then to the other controllers. Gating
     * compares Comm.Model ordinals, so the declaration order of the enum constants is part of the
     * rule; reordering them changes which features each model gets.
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

        // Gated only on firmware 659 or later and a TCP connection, whatever the model ordinal.
        titledPaneStatLocalConn.setVisible(firmware_version >= 659 && Comm.isTCP());
        checkBoxCidForcedDtmfDial.setDisable(!forcedDtmfDialEnabled);
        checkBoxCidEventoOnOffPgm.setDisable(!cidEventoOnOffEnabled);
        checkBoxCidEventoSupervisaoPgm.setDisable(!advSupervEnabled);
        checkBoxCidReset.setDisable(!cidResetEnabled);
        labelCidResetTime.setDisable(!cidResetEnabled);
        textFieldCidResetTime.setDisable(!cidResetEnabled);
        titledPaneCidHeartbeat.setDisable(!cidHeartbeatEnabled);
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
        // App connection follows the heartbeat flag, not a threshold of its own.
        checkBoxAdvAppConnectionAllowed.setDisable(!cidHeartbeatEnabled);
        // The company field shares the password-preservation threshold.
        labelAdvEmpresa.setDisable(!advPreservarSenhaEnabled);
        textFieldAdvEmpresa.setDisable(!advPreservarSenhaEnabled);

        // som de sirene
        titledPaneAdvSirenTone.setDisable(!sirenToneEnabled);
        // Dims the tone images to 20% opacity while tones are unsupported, since disabling the
        // pane alone leaves images at full strength.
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
        if (remoteLogEnabled) {
            radioButtonAdvLoggerRemote.setDisable(false);
        } else {
            // Local is selected before remote is disabled, so a disabled remote option is never
            // left as the active choice.
            radioButtonAdvLoggerLocal.setSelected(true);
            radioButtonAdvLoggerRemote.setDisable(true);
        }

        // Child controllers are refreshed only after this window's controls. Only the controller
        // whose pane was just placed in the tab is updated, matching the branch above.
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
     * True for the listed wireless sensor kinds and the wired sensor. Any other type, including
     * NONE, gives false.
     */
    private boolean isSensor(DevType type) {
        return (type==DevType.MAG_CURTO || type==DevType.MAG_LONGO ||
                type==DevType.INFRA_CURTO || type==DevType.INFRA_LONGO ||
                type==DevType.ABERTURA_SHOX || type==DevType.ABERTURA_S ||
                type==DevType.TRANSMISSOR_LR || type == DevType.SENSOR_COM_FIO);
    }

    /**
     * Parses one device-register line: an index, a space, then "Key:value" tokens. A value ends at
     * the next space, else at ']', else at the end of the string. The name is the text between the
     * quotes after Nome:. Each later field is read only if the earlier ones were found. When one
     * is missing, every later field keeps its default (empty string, NONE or a fresh object). Keys
     * are searched over the whole string, so the first occurrence wins. A name containing "p:" or
     * "z:" is matched before the real token.
     */
    RegData extractDeviceData(@NonNls String devInfo) {
        boolean error_reading_firmware = false;

        // extrai indice, status e tipo
        String indexStr = "";
        String statusStr = "";
        String typeStr = "";
        String endStr = "";
        String versionStr = "";
        String devNameStr = "";
        String zsStr = "";
        String pStr = "";
        // The defaults are what the caller receives for any field the parse does not reach.
        int index = -1;
        RegStatus status = RegStatus.NONE;
        DevType type = DevType.NONE;
        DevZone zone = new DevZone();
        DevPart part = new DevPart();
        DevZs zsFlags = new DevZs();
        DevCfg devCfg = new DevCfg();
        Action action = Action.NONE;

        // Read once so the zone and gate checks below use the same model throughout the parse.
        Comm.Model model = Comm.getModel();

        if (devInfo != null) {
            int parseIndex = devInfo.indexOf(" ");
            // Without a space, nothing is parsed and indexStr stays empty.
            if (parseIndex != -1) {
                // indice
                indexStr = devInfo.substring(0, parseIndex);
                try {
                    index = Integer.parseInt(indexStr);
                    // Only indexes 1 to 256 go on to be parsed. Outside that range, indexStr and
                    // index are still returned but every other field keeps its default.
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
                            // Status text is compared ignoring case. Any value other than OK, INV,
                            // LIV, DEL or DES leaves the status NONE, and type parsing is skipped.
                            statusStr = devInfo.substring(parseIndex, parseIndex2);
                            if (statusStr.equalsIgnoreCase("OK"))
                                status = RegStatus.OK;
                            else if (statusStr.equalsIgnoreCase("INV"))
                                status = RegStatus.INVALID;
                            else if (statusStr.equalsIgnoreCase("LIV")) {
                                status = RegStatus.FREE;
                                // FREE and DELETED records set the first RegData flag and stop
                                // here, since only OK and DEACTIVATED go on to the type.
                                error_reading_firmware = true;
                            }
                            else if (statusStr.equalsIgnoreCase("DEL")) {
                                status = RegStatus.DELETED;
                                error_reading_firmware = true;
                            }
                            else if (statusStr.equalsIgnoreCase("DES"))
                                status = RegStatus.DEACTIVATED;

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
                                    // Updates the device-type label as a side effect of parsing,
                                    // so this method touches the UI.
                                    lblDevType.setText(Comm.deviceTypeDescription(type));
                                    // The wired sensor is numbered by its slot: index 256 is shown
                                    // as " 2", any other index as " 1".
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
                                                if (parseIndex != -1) {
                                                    parseIndex += "Nome:\"".length();
                                                    parseIndex2 = devInfo.indexOf("\"", parseIndex);
                                                    // A name with no closing quote stops parsing here,
                                                    // leaving partitions, zone and the rest at their
                                                    // defaults.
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
                                                            // Exactly six characters, one per partition, where
                                                            // '-' means not assigned. Example: "1-3---" sets P1
                                                            // and P3. Any other length leaves all six at their
                                                            // defaults, and the flag is not set.
                                                            if (pStr.length() == 6) {
                                                                part.setP1(pStr.charAt(0) != '-');
                                                                part.setP2(pStr.charAt(1) != '-');
                                                                part.setP3(pStr.charAt(2) != '-');
                                                                part.setP4(pStr.charAt(3) != '-');
                                                                part.setP5(pStr.charAt(4) != '-');
                                                                part.setP6(pStr.charAt(5) != '-');
                                                                error_reading_firmware = true;
                                                            }
                                                        }

                                                        // zona
                                                        if (model.ordinal() < Comm.Model.SMARTALARM32_V2.ordinal()) {
                                                            error_reading_firmware = true;
                                                        } else {
                                                            parseIndex = devInfo.indexOf("z:");
                                                            if (parseIndex != -1) {
                                                                parseIndex += "z:".length();
                                                                parseIndex2 = devInfo.indexOf(" ", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.indexOf("]", parseIndex);
                                                                if (parseIndex2 == -1)
                                                                    parseIndex2 = devInfo.length();
                                                                zsStr = devInfo.substring(parseIndex, parseIndex2);
                                                                // Four to six characters. The first four are always
                                                                // read. The fifth (stay) counts only if present. The
                                                                // sixth (gate) counts only on SMARTALARM32_V5 or
                                                                // later and is forced false on earlier models.
                                                                if (zsStr.length() == 4 || zsStr.length() == 5 || zsStr.length() == 6) {
                                                                    zone.setH24(zsStr.charAt(0) != '-');
                                                                    zone.setTemp(zsStr.charAt(1) != '-');
                                                                    zone.setSilenc(zsStr.charAt(2) != '-');
                                                                    zone.setInibido(zsStr.charAt(3) != '-');
                                                                    zone.setStay(zsStr.length() > 4 && zsStr.charAt(4) != '-');
                                                                    if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal())
                                                                        zone.setPortao(zsStr.length() > 5 && zsStr.charAt(5) != '-');
                                                                    else
                                                                        zone.setPortao(false);
                                                                }
                                                            } else
                                                                error_reading_firmware = true;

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
                                                                // Exactly eight characters map to Zs1 to Zs8, with
                                                                // '-' meaning off. Any other length leaves all eight
                                                                // at their defaults.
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
                                                                error_reading_firmware = true;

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
                                                                // Two hex digits. Example: "8B" = 139. Bit 0x80 is
                                                                // set, so the keep-alive is disabled. Bit 0x08 is
                                                                // set, so both Sup24h and ReedSwitchDisabled become
                                                                // true. The low three bits 0x03 give sensitivity 3.
                                                                // Text that is not hex becomes 0, clearing every
                                                                // setting.
                                                                if (state.length() == 2) {
                                                                    int ret;
                                                                    try {
                                                                        ret = Integer.parseInt(state, 16);
                                                                    } catch (NumberFormatException e) {
                                                                        ret = 0;
                                                                    }
                                                                    devCfg.setSinalVidaDisabled((ret & 0x080) > 0);
                                                                    devCfg.setSup24h((ret & 0x08) > 0);
                                                                    devCfg.setReedSwitchDisabled((ret & 0x08) > 0);
                                                                    devCfg.setSensitivity(ret & 0x07);
                                                                }
                                                            } else error_reading_firmware = true;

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
                                                                // The action is parsed as decimal. Values 1 to 4 map
                                                                // to ON, OFF, TOGGLE and PULSE. Any other number, or
                                                                // text that is not numeric, leaves the action NONE.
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
                                                                error_reading_firmware = true;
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
                    // A non-numeric index only logs to stdout. indexStr keeps the raw text and
                    // index stays -1.
                    System.out.println("BD - erro na extracao do indice");
                }
            }
        }

        // Always returns a RegData, never null. Each field holds whatever was parsed before the
        // parse stopped.
        return new RegData(error_reading_firmware, indexStr, statusStr, typeStr, endStr, versionStr, devNameStr, zsStr, pStr, index, status, type, zone, part, zsFlags, devCfg, action);
    }

}
