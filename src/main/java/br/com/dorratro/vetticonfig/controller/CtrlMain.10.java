package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.Func;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class CtrlMain implements Initializable {

    @FXML
    public Button btnWrite;
    @FXML
    public CheckBox checkBoxAdvBetaTest;
    @FXML
    public CheckBox checkBoxAdvAutoUpdate;
    @FXML
    public CheckBox checkBoxAdvPreservarSenha;
    @FXML
    public CheckBox checkBoxAdvAppConnectionAllowed;
    @FXML
    public TextField textFieldAdvEmpresa;
    @FXML
    public TextField textFieldAdvEthernetDebugPort;
    @FXML
    public TextField textFieldAdvWifiDebugPort;
    @FXML
    public RadioButton radioButtonAdvLoggerRemote;
    @FXML
    public TextField textFieldAdvLoggerUrl;
    @FXML
    public TextField textFieldAdvLoggerPortEthernet;
    @FXML
    public TextField textFieldAdvLoggerPortWifi;
    @FXML
    public TextField textFieldAdvLoggerPortGprs;
    @FXML
    public TextField textFieldAdvLoggerMaxDays;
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
    @FXML
    public CheckBox checkBoxAdvGsmIpv6;
    @FXML
    private AnchorPane anchorPaneDevSelected;
    @FXML
    private VBox vboxDev;
    @FXML
    private Label lblDevType;
    @FXML
    private Label lblDevVer;
    @FXML
    private TextField editDevName;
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
    private TitledPane titledPaneDevCfgPlrExt;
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
    public Label labelDevBat;
    @FXML
    public Label labelDevTamper;
    @FXML
    public Label labelDevRssi;
    @FXML
    public Label labelDevSensor;

    /**
     * Sends a read request for each advanced parameter the connected model and firmware support.
     * Each request uses the same key that actionBtnWriteAdv writes, with no value appended.
     */
    public void actionBtnReadAdv() {

        // Fields are emptied first, so any field this model or firmware does not read stays blank.
        clearAdv();

        Comm.Model model  = Comm.getModel();
        // rev is the enum position of the model, so reordering or inserting Comm.Model constants
        // shifts every threshold below.
        int rev = model.ordinal();
        int fw  = Comm.getVersion();

        // features depend on model ordinal (5, 6 or newer) and firmware version
        boolean revV4                     = rev >= 7;
        // Each flag compares fw against a per-model threshold, and ordinals 7 and above pass every
        // flag regardless of fw. For example, rev 5 with fw 553 enables fw517, fw551 and fw553 but
        // not fw554. Rev 6 uses 6xx thresholds, so fw517OuMaior holds from 606 and fw551OuMaior
        // from 651. Ordinals below 5 fail every flag.
        boolean fw517OuMaior              = (rev == 5 && fw >= 517) || (rev == 6 && fw >= 606) || revV4;
        boolean fw551OuMaior              = (rev == 5 && fw >= 551) || (rev == 6 && fw >= 651) || revV4;
        boolean fw553OuMaior              = (rev == 5 && fw >= 553) || (rev == 6 && fw >= 653) || revV4;
        boolean fw554OuMaior              = (rev == 5 && fw >= 554) || (rev == 6 && fw >= 654) || revV4;
        boolean fw559OuMaior              = (rev == 5 && fw >= 559) || (rev == 6 && fw >= 659) || revV4;
        boolean fw565OuMaior              = (rev == 5 && fw >= 565) || (rev == 6 && fw >= 665) || revV4;
        boolean fw566OuMaior              = (rev == 5 && fw >= 566) || (rev == 6 && fw >= 666) || revV4;

        // V3 and newer address parameters by 8-digit hex keys. Older models use short decimal
        // numbers, and only beta test, the two debug ports and sniffer mode exist there.
        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {

            Comm.cmd(Comm.Action.TX, "PAR 91050000", Comm.timeout()); // beta test

            Comm.cmd(Comm.Action.TX, "PAR 91100000", Comm.timeout()); // auto update

            if (fw554OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR 91230000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR E1100000", Comm.timeout());
            }
            if (fw559OuMaior) {
                Comm.cmd(Comm.Action.TX, "PAR 91250000", Comm.timeout());
            }
            // On firmware below the fw517 threshold, only the two debug ports from this group are
            // read.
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
            // sends 91220000 whenever fw553OuMaior holds, without checking this setting.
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

    /**
     * Writes the advanced fields back to the device. The parameters sent are gated by model and
     * firmware in the same way as the read.
     */
    public void actionBtnWriteAdv() {

        Comm.Model model  = Comm.getModel();
        int rev = model.ordinal();
        int fw  = Comm.getVersion();

        // These thresholds must match actionBtnReadAdv, or a field could be read on one firmware
        // and written on another.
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

            // The device value is inverted relative to the box: checked sends 0 and unchecked
            // sends 1. The read path must apply the same inversion when filling the box.
            if (checkBoxAdvAutoUpdate.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR 91100000 0", Comm.timeout()); // auto update
            } else {
                Comm.cmd(Comm.Action.TX, "PAR 91100000 1", Comm.timeout()); // auto update
            }

            if (fw554OuMaior) {

                int value = checkBoxAdvPreservarSenha.isSelected() ? 1 : 0;
                String cmd = String.format("PAR 91230000 %d", value);
                Comm.cmd(Comm.Action.TX, cmd, Comm.timeout());

                // The text is wrapped in double quotes. Quote characters inside the text are sent
                // as typed.
                cmd = String.format("PAR E1100000 \"%s\"", textFieldAdvEmpresa.getText());
                Comm.cmd(Comm.Action.TX, cmd, Comm.timeout());
            }
            if (fw559OuMaior) {

                // Inverted as with auto update: allowing app connections sends 0 and blocking them
                // sends 1.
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
                // The URL is sent quoted even when empty, unlike the numeric logger fields, which
                // are skipped when they do not parse.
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
                Comm.cmd(Comm.Action.TX, "PAR B1150000 " + userEthernetPort, Comm.timeout());

                Comm.cmd(Comm.Action.TX, "PAR F1070000 " + textFieldAdvMnsWifiIp.getText(), Comm.timeout());

                userWifiPort1 = Func.Companion.convertToInt(textFieldAdvMnsWifiPort.getText(), -1);
                Comm.cmd(Comm.Action.TX, "PAR B1160000 " + userWifiPort1, Comm.timeout());
            }

            // Codes per mode: off 0, sniffer plus CID 124, sniffer only 123, database only 125. If
            // no radio button is selected, nothing is sent and the device keeps its value.
            if (rbAdvSnifferOff.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 0", Comm.timeout());
            } else if (rbAdvSnifferPlusCid.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 124", Comm.timeout());
            } else if (rbAdvSnifferOnly.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 123", Comm.timeout());
            } else if (rbAdvDatabaseOnly.isSelected()) {
                Comm.cmd(Comm.Action.TX, "PAR A1080000 125", Comm.timeout());
            }

            if (fw553OuMaior) {
                if (checkBoxAdvGsmIpv6.isSelected()) {
                    Comm.cmd(Comm.Action.TX, "PAR 91220000 1", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 91220000 0", Comm.timeout());
                }
            }

            // Siren tone values are sent by actionButtonAdvSirenToneTx, which runs only from the
            // fw566 threshold on.
            if (fw566OuMaior) {
                actionButtonAdvSirenToneTx();
            }

            // The logger mode command is sent after all parameter writes.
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
            // Older models parse with Integer.parseInt. Empty or non-numeric text throws, so the
            // error is printed and that port is not sent.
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
     * Resets the device detail area: it blanks the labels, clears every selection, and disables
     * the panes and buttons until a device is selected again.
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

        // The dynamically added device rows are removed last, after every control has been reset.
        vboxDev.getChildren().clear();
    }

    /**
     * Requests the device list. BDS is always sent first, followed by the model-specific listing
     * command.
     */
    @FXML
    public void actionBtnReadDev() {

        // The list view, the backing list and the status registry are emptied before the listing
        // request is sent, so entries from an earlier read never mix with the new one.
        listViewDev.getItems().clear();
        arrayListDev.clear();
        Func.Companion.getRegStatDb().clear();

        Comm.cmd(Comm.Action.TX, "BDS", Comm.timeout());

        Comm.Model model  = Comm.getModel();

        // V2 and every later model except V3 use the "BDX I" listing. V3 and older models fall
        // back to "BD 1".
        if ((model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) && model.ordinal() != Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, "BDX I", Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, "BD 1", Comm.timeout());
        }
    }
}
