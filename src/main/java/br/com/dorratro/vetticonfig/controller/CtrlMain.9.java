package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

public class CtrlMain implements Initializable {

    @FXML public RadioButton rbCidPriCon1;
    @FXML public RadioButton rbCidPriCon2;
    @FXML public RadioButton rbCidPriCon3;
    @FXML public RadioButton rbCidPriCon4;
    @FXML public RadioButton rbCidPriCon5;
    @FXML public RadioButton rbCidPriCon6;

    // WRITE NET --------------------------------------------------------------------------------------------------------------------------------------------------------------
    @FXML public CheckBox cbIpStaticPar;
    @FXML public TextField editIpAddrPar;
    @FXML public TextField editIpMaskPar;
    @FXML public TextField editIpGatewayPar;
    @FXML public TextField editIpDnsPar;
    @FXML public TextField editWifiStSsid;
    @FXML public TextField editWifiStPsw;
    @FXML public TextField editWifiApSsid;
    @FXML public TextField editWifiApPsw;
    @FXML public TextField editWifiApChannel;
    @FXML public CheckBox cbWifiApSsidVisible;
    @FXML public ToggleButton rbWifiApEncryptOpen;
    @FXML public ToggleButton rbWifiApEncryptWpa;
    @FXML public ToggleButton rbWifiApEncryptWpa2;
    @FXML public ToggleButton rbWifiApEncryptWpaWpa2;
    @FXML public RadioButton radioButtonCellNetwork2G;
    @FXML public RadioButton radioButtonCellNetwork3G4G;
    @FXML public CheckBox cbGprsStaticPar;
    @FXML public TextField editGprsLoginPar;
    @FXML public TextField editGprsPswPar;
    @FXML public TextField editGprsApnPar;
    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    // ADV --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @FXML public CheckBox checkBoxAdvBetaTest;
    @FXML public CheckBox checkBoxAdvAutoUpdate;
    @FXML public CheckBox checkBoxAdvPreservarSenha;
    @FXML public CheckBox checkBoxAdvAppConnectionAllowed;
    @FXML public TextField textFieldAdvEmpresa;
    @FXML public RadioButton radioButtonAdvLoggerLocal;
    @FXML public TextField textFieldAdvEthernetDebugPort;
    @FXML public TextField textFieldAdvWifiDebugPort;
    @FXML public RadioButton radioButtonAdvLoggerRemote;
    @FXML public TextField textFieldAdvLoggerUrl;
    @FXML public TextField textFieldAdvLoggerPortEthernet;
    @FXML public TextField textFieldAdvLoggerPortWifi;
    @FXML public TextField textFieldAdvLoggerPortGprs;
    @FXML public TextField textFieldAdvLoggerMaxDays;
    @FXML public Label labelAdvLoggerTimestamp;
    @FXML public TextField textFieldAdvMnsEthernetIp;
    @FXML public TextField textFieldAdvMnsEthernetPort;
    @FXML public TextField textFieldAdvMnsWifiIp;
    @FXML public TextField textFieldAdvMnsWifiPort;
    @FXML public RadioButton rbAdvSnifferOff;
    @FXML public RadioButton rbAdvSnifferPlusCid;
    @FXML public RadioButton rbAdvSnifferOnly;
    @FXML public RadioButton rbAdvDatabaseOnly;
    @FXML public TextField textFieldAdvLowDutyCycleTimeOn;
    @FXML public TextField textFieldAdvLowDutyCycleTimeOff;
    @FXML public ComboBox<String> comboBoxAdvSirenFreq1;
    @FXML public ComboBox<String> comboBoxAdvSirenFreq2;
    @FXML public ComboBox<String> comboBoxAdvSirenTime1;
    @FXML public ComboBox<String> comboBoxAdvSirenTime2;
    @FXML public RadioButton radioButtonAdvSirenEdge1;
    @FXML public RadioButton radioButtonAdvSirenEdge2;
    @FXML public RadioButton radioButtonAdvSirenRamp1;
    @FXML public RadioButton radioButtonAdvSirenRamp2;
    @FXML public CheckBox checkBoxAdvGsmIpv6;
    @FXML public TextField textFieldAdvGsmIpv6Url;
    @FXML public TextField textFieldAdvGsmIpv6Addr;
    @FXML private Button buttonAdvGsmIpv6;
    @FXML public ComboBox<String> comboBoxAdvCustomerCode;
    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private ResourceBundle resourceBundle;

    /**
     * Sends the network settings from the form to the device as a sequence of PAR commands, each
     * waiting up to Comm.timeout().
     */
    @FXML public void actionBtnWriteNet() {
        // The access point password must be at least 8 characters after trimming, or nothing at
        // all is written. For example, " abc1234 " trims to 7 characters and is rejected. The same
        // trimmed text is what gets sent, so surrounding spaces never reach the device.
        if (editWifiApPsw.getText().trim().length() < 8) {
            // Blocks until the user closes the alert, and the write is then abandoned.
            Main.ctrlAlertDialog.updateText(resourceBundle.getString("erro_no_campo_access_point_senha"), resourceBundle.getString("o_tamanho_minimo_para_este_campo_e_de_8_caracteres"), CtrlAlertDialog.Img.ERROR, true, false);
            Main.stageAlertDialog.showAndWait();
        }
        else {
            final Comm.Model _model = Comm.getModel();
            int mOrdinal = Comm.getModel().ordinal();
            int mFw = Comm.getVersion();
            // True for model ordinal 5 from firmware 564, ordinal 6 from 664, and any ordinal of 7
            // or more. For example, ordinal 6 on firmware 663 gives false, so no cellular network
            // mode is sent.
            final boolean MODEL_GPRS_3G4G = ((mOrdinal == 5 &&  mFw >= 564) || (mOrdinal == 6 &&  mFw >= 664) || (mOrdinal >= 7));
            // Branches on the declaration order of Comm.Model: SMARTALARM32_V3 and every constant
            // after it use the eight-digit parameter ids below, and earlier models use the short
            // numeric ids. Reordering the enum constants changes which branch a device takes.
            if (_model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                if (cbIpStaticPar.isSelected())
                    Comm.cmd(Comm.Action.TX, "PAR 910A0000 1", Comm.timeout());
                else
                    Comm.cmd(Comm.Action.TX, "PAR 910A0000 0", Comm.timeout());
                // In this branch the address, gateway, mask and DNS are always sent, even when
                // static IP is off. The older branch below sends them only when static IP is
                // selected.
                Comm.cmd(Comm.Action.TX, "PAR F1010000 " + editIpAddrPar.getText(), Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1020000 " + editIpGatewayPar.getText(), Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1030000 " + editIpMaskPar.getText(), Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR F1040000 " + editIpDnsPar.getText(), Comm.timeout());
                if (MODEL_GPRS_3G4G) {
                    // 2G sends 2 and 3G/4G sends 3. With neither selected, 1 (automatic) is sent.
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
                // Free-text values are sent between double quotes. Numeric and address values are
                // sent bare.
                Comm.cmd(Comm.Action.TX, "PAR E1030000 \"" + editGprsLoginPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1040000 \"" + editGprsPswPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1050000 \"" + editGprsApnPar.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1070000 \"" + editWifiStSsid.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1080000 \"" + editWifiStPsw.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1090000 \"" + editWifiApSsid.getText() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E10A0000 \"" + editWifiApPsw.getText().trim() + "\"", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR A10B0000 " + editWifiApChannel.getText(), Comm.timeout());
                // The hidden-SSID flag is written only for SMARTALARM32_V4 or later on firmware
                // 422 or above. The value is inverted: a ticked "visible" box sends 0 and an
                // unticked one sends 1.
                if (_model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal() && mFw >= 422) {
                    if (cbWifiApSsidVisible.isSelected())
                        Comm.cmd(Comm.Action.TX, "PAR 91110000 0", Comm.timeout()); // SSI do access point nao oculto (visivel)
                    else
                        Comm.cmd(Comm.Action.TX, "PAR 91110000 1", Comm.timeout()); // SSI do access point oculto
                }
                // Open sends 0, WPA sends 2, WPA2 sends 3 and WPA/WPA2 sends 4. If no button is
                // selected, no encryption parameter is sent.
                if (rbWifiApEncryptOpen.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 0", Comm.timeout());
                else if (rbWifiApEncryptWpa.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 2", Comm.timeout());
                else if (rbWifiApEncryptWpa2.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 3", Comm.timeout());
                else if (rbWifiApEncryptWpaWpa2.isSelected()) Comm.cmd(Comm.Action.TX, "PAR A10C0000 4", Comm.timeout());
                // These commands carry the id alone, with no value, and are sent only after every
                // write above has gone out.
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
                // Older models take the address fields only together with static IP on. Turning it
                // off sends just the flag.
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
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        // Ordinal 5 from firmware 516, ordinal 6 from 605, and ordinal 7 and up use ctrlAgenda;
        // all others use ctrlArmeProg. The same rule is repeated in the read and write actions and
        // must stay identical in all three.
        final boolean newReorderAgenda = ((modelId == 5 &&  fw >= 516) || (modelId == 6 &&  fw >= 605) || (modelId >= 7));
        if (!newReorderAgenda)
            Main.ctrlArmeProg.clearAgendamento();
        else
            Main.ctrlAgenda.clearAgendamento();
    }

    public void actionBtnReadUser() {
        final int fw = Comm.getVersion();
        final int modelId = Comm.getModel().ordinal();
        // Ordinal 5 from firmware 550, ordinal 6 from 650, and ordinal 7 and up support user
        // reading. On other models this action does nothing.
        final boolean newReorderUsuario = ((modelId == 5 &&  fw >= 550) || (modelId == 6 &&  fw >= 650) || (modelId >= 7));
        if (newReorderUsuario)
            Main.ctrlUser.readUser();
    }

    public void actionBtnReadAgendamento() {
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
        // Same user-support rule as the read action; on other models nothing is written.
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

    /**
     * NONE triggers the full log read; any other tab index reads only the status.
     */
    public void actionBtnReadLog(final TabPaneIdx tabPaneIdx) {
        if (tabPaneIdx == TabPaneIdx.NONE)
            Main.ctrlLog.read();
        else
            Main.ctrlLog.readStatus();
    }

    private void clearAdv() {
        final int modelId = Comm.getModel().ordinal();
        final int fw = Comm.getVersion();
        // Ordinal 5 from firmware 517, ordinal 6 from 606, and ordinal 7 and up use the new logger
        // layout.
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
        // IPv6 fields are cleared and disabled together with their button, matching the unticked
        // IPv6 box.
        textFieldAdvGsmIpv6Url.setDisable(true);
        textFieldAdvGsmIpv6Addr.clear();
        textFieldAdvGsmIpv6Addr.setDisable(true);
        buttonAdvGsmIpv6.setDisable(true);
        comboBoxAdvCustomerCode.setPromptText("");
        // Index -1 clears the selection. The prompt is emptied too, so the box shows blank.
        comboBoxAdvCustomerCode.getSelectionModel().select(-1);
        // The local logger starts selected only on models before the new-logger rule. On newer
        // models both logger buttons are left off.
        radioButtonAdvLoggerLocal.setSelected(MODEL_NEW_LOGGER ? false : true);
        radioButtonAdvLoggerRemote.setSelected(false);
        // Called after both logger buttons are set, so the handler sees the final selection.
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

}
