package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

public class CtrlMain implements Initializable {

    // use fx:id as "tab + componente"
    @FXML
    public TabPane tabPaneMain;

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
    public Label labelStatTensaoFonte;
    @FXML
    public Label labelStatTensaoBat;
    @FXML
    public Label labelStatTamper;
    @FXML
    public Label labelStatSirComFio;
    @FXML
    public Label labelStatDateTime;
    @FXML
    public Label labelStatCid;
    @FXML
    public Label labelStatModem;

    @FXML
    public RadioButton radioButtonStatLocalConnNot;
    @FXML
    public RadioButton radioButtonStatLocalConnAlways;
    @FXML
    public RadioButton radioButtonStatLocalConnUntil;
    @FXML
    public ToggleButton toggleButtonStatLocalConn1;
    @FXML
    public ToggleButton toggleButtonStatLocalConn4;
    @FXML
    public ToggleButton toggleButtonStatLocalConn12;
    @FXML
    public ToggleButton toggleButtonStatLocalConn24;
    @FXML
    public Label labelModVer;
    @FXML
    public Label labelMac;
    @FXML
    public Label labelIp;
    @FXML
    public Label labelName;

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
    public TextField textFieldCidResetTime;
    @FXML
    public RadioButton radioButtonCidProtoGen;
    @FXML
    public RadioButton radioButtonCidProtoDorratro;
    @FXML
    public TextField textFieldCidHeartbeatEthernet;
    @FXML
    public TextField textFieldCidHeartbeatGprs;
    @FXML
    public TextField textFieldCidHeartbeatWifi;

    @FXML
    public TitledPane titledPaneCellNetwork;
    @FXML
    public RadioButton radioButtonCellNetworkAuto;
    @FXML
    public RadioButton radioButtonCellNetwork2G;
    @FXML
    public RadioButton radioButtonCellNetwork3G4G;

    @FXML
    private ListView<String> listViewDev;
    @FXML
    public Label labelDevCadRemoto;
    @FXML
    public Button buttonDevCadRemoto;

    @FXML
    private ListView<String> listViewAutom;

    private ResourceBundle resourceBundle;

    /**
     * -1 means no device is selected; actionButtonDevStatUpdate sends nothing while it holds this
     * value.
     */
    private int devSelected = -1;
    private ArrayList<Integer> arrayListDev;

    /**
     * Created up front so the first setCadRemotoTimer call has a Timer to cancel. A cancelled
     * Timer cannot schedule again, so it is replaced before each new countdown.
     */
    private Timer timerObjCadRemoto = new Timer();
    private int tmrCadRemoto;

    /**
     * Wipes every tab, the shared controllers, the status database and the central list. This
     * keeps values read from the previous panel from showing under a new connection.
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
     * Shows the modem model string. The 3G/4G option is relabelled only when the firmware gate
     * passes: model ordinal 5 needs version 564 or later, ordinal 6 needs 664 or later, and
     * ordinal 7 and up always pass.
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
            // Substring checks run in order and the first match wins. A model containing "BG96"
            // gets "4G"; one matching none of them gets "3G/4G".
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
                // For "865" the whole network pane is disabled and all three choices are cleared,
                // so no network mode appears chosen.
                radioButtonCellNetwork3G4G.setText("3G/4G");
                titledPaneCellNetwork.setDisable(true);
                radioButtonCellNetworkAuto.setSelected(false);
                radioButtonCellNetwork2G.setSelected(false);
                radioButtonCellNetwork3G4G.setSelected(false);
            } else
                radioButtonCellNetwork3G4G.setText("3G/4G");
        }
    }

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
        if (event.getClickCount() == 2)
            Main.stageFtp.show();
    }

    @FXML
    public void actionBtnReset() {
        // Models up to SMARTALARM32_V2 in Comm.Model declaration order use the "PAR" command set,
        // and later models use "CMD". Reordering that enum changes which set is sent.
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
        // Cid and modem status go back to "-" rather than empty.
        labelStatCid.setText("-");
        labelStatModem.setText("-");
        radioButtonStatLocalConnNot.setSelected(false);
        radioButtonStatLocalConnAlways.setSelected(false);
        radioButtonStatLocalConnUntil.setSelected(false);
        // Restores the resource text and black fill of the "until" option so a value shown for a
        // previous connection does not carry over.
        radioButtonStatLocalConnUntil.setText(resourceBundle.getString("conexao_local_vetticonfig_permitido_ate"));
        radioButtonStatLocalConnUntil.setTextFill(Color.BLACK);
    }

    @FXML
    public void actionBtnRead() {
        btnReadPressed(TabPaneIdx.NONE);
    }

    public void btnReadPressed(TabPaneIdx tabPaneIdxSelected) {
        TabPaneIdx tabPaneIdx = tabPaneIdxSelected;
        // NONE resolves to the tab currently shown. This relies on TabPaneIdx entries being in the
        // same order as the tabs in tabPaneMain, and on a tab being selected, because index -1
        // would make get throw.
        if (tabPaneIdx == TabPaneIdx.NONE)
            tabPaneIdx = TabPaneIdx.getEntries()
                    .get(tabPaneMain.getSelectionModel().getSelectedIndex());
        // Reads run only when either the UDP or the TCP link is up; otherwise nothing is sent.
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

    public void btnWritePressed(TabPaneIdx tabPaneIdxSelected) {
        if (tabPaneIdxSelected == TabPaneIdx.NONE)
            tabPaneIdxSelected = TabPaneIdx.getEntries()
                    .get(tabPaneMain.getSelectionModel().getSelectedIndex());
        if (Comm.isConnected()) {
            // Status, log and automation tabs have nothing to write, so they fall through with
            // NONE.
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


    @FXML
    public void actionRadioButtonStatLocalConn() {
        if (radioButtonStatLocalConnNot.isSelected())    // Local connection always disabled
            Comm.cmd(Comm.Action.TX, "LOCAL 00000000", Comm.timeout());
        else if (radioButtonStatLocalConnAlways.isSelected())    // Local connection always enabled
            Comm.cmd(Comm.Action.TX, "LOCAL FFFFFFFF", Comm.timeout());
        else if (radioButtonStatLocalConnUntil.isSelected()) {    // Local connection allowed until dateTime
            // If the timestamp is not positive, no duration is added and the value is sent
            // unchanged.
            long unixtime = Func.Companion.currentTimestamp();
            if (unixtime > 0) {
                if (toggleButtonStatLocalConn4.isSelected())
                    unixtime += 4 * 3600;
                else if (toggleButtonStatLocalConn12.isSelected())
                    unixtime += 12 * 3600;
                else if (toggleButtonStatLocalConn24.isSelected())
                    unixtime += 24 * 3600;
                else {
                    // With no duration toggle pressed, this defaults to one hour and presses the
                    // 1h toggle so the screen matches what was sent.
                    unixtime += 3600;
                    toggleButtonStatLocalConn1.setSelected(true);
                }
            }
            // The timestamp goes out as uppercase hex padded to 8 digits. For example, 0x65000000
            // plus 3600 (0xE10) is sent as "LOCAL 65000E10".
            Comm.cmd(Comm.Action.TX, String.format("LOCAL %08X", unixtime), Comm.timeout());
        }
    }

    @FXML
    public void actionToggleButtonStatLocalConn() {
        // Picking a duration implies the "until" mode, so that option is selected before the
        // command is rebuilt and resent.
        radioButtonStatLocalConnUntil.setSelected(true);
        actionRadioButtonStatLocalConn();
    }

    @FXML
    public void actionButtonDevStatUpdate() {
        if (devSelected != -1) {
            // request 'getDevStatus'
            boolean valid;
            int codeModel = Comm.getModel().ordinal();
            int codeVersion = Comm.getVersion();
            valid = ((codeModel == 5) && (codeVersion >= 562));
            valid = valid || ((codeModel == 6) && (codeVersion >= 662));
            valid = valid || (codeModel >= 7);
            // The request code is 7 when the gate passes (ordinal 5 from version 562, ordinal 6
            // from 662, ordinal 7 and up) and 6 otherwise. With device 3 selected and the gate
            // passing, "STAT 7 3" is sent.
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
     * Counts value seconds down on screen and flips the button between start and stop. A value of
     * 0 or less just stops the countdown and resets the button.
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
                            // This stops the enclosing TimerTask once the count reaches 0. For
                            // value 3 the label shows 3, 2 and 1 one second apart, then it hides
                            // and the button returns to start.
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

        // Any running countdown is stopped before a new one starts, so two tasks never decrement
        // the same counter.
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
            // The first tick comes one second after the start, so the initial value stays on
            // screen for a full second.
            timerObjCadRemoto.schedule(timerTaskObj, 1000, 1000); // 1 segundo
        }
    }

    public void actionBtnReadStatus() {
        // Old status is cleared first so fields the panel does not answer stay blank instead of
        // stale.
        clearStatus();

        boolean valid;
        int codeModel = Comm.getModel().ordinal();
        int codeVersion = Comm.getVersion();
        // Gate for the "STAT 4" request: ordinal 5 from version 519, ordinal 6 from 608, ordinal 7
        // and up always.
        valid = ((codeModel == 5) && (codeVersion >= 519));
        valid = valid || ((codeModel == 6) && (codeVersion >= 608));
        valid = valid || (codeModel >= 7);

        Comm.Model model = Comm.getModel();
        if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal())
            Comm.cmd(Comm.Action.TX, "PAR 2", Comm.timeout());  // status
        else {
            Comm.cmd(Comm.Action.TX, "CMD 2", Comm.timeout());  // status
            // "CMD 7" is sent only to SMARTALARM32_V4 and later models.
            if (model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal())
                Comm.cmd(Comm.Action.TX, "CMD 7", Comm.timeout());
            if (valid)
                Comm.cmd(Comm.Action.TX, "STAT 4", Comm.timeout());
            // The local-connection state is asked for only over TCP and from version 659. This
            // test ignores the model ordinal.
            if ((codeVersion >= 659) && Comm.isTCP())
                Comm.cmd(Comm.Action.TX, "LOCAL", Comm.timeout());  // localConn
        }
    }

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

        boolean valid;
        Comm.Model model = Comm.getModel();
        int codeModel = model.ordinal();
        int codeVersion = Comm.getVersion();

        // Each verN gate below has its own thresholds for ordinals 5 and 6, and ordinal 7 and up
        // passes all of them. For example, version 555 on ordinal 5 passes ver1 to ver3 but not
        // ver4 to ver6.
        valid = ((codeModel == 5) && (codeVersion >= 516)) ||
                ((codeModel == 6) && (codeVersion >= 605)) ||
                (codeModel >= 7);
        boolean ver1 = valid;

        valid = ((codeModel == 5) && (codeVersion >= 520)) ||
                ((codeModel == 6) && (codeVersion >= 609)) ||
                (codeModel >= 7);
        boolean ver2 = valid;

        valid = ((codeModel == 5) && (codeVersion >= 553)) ||
                ((codeModel == 6) && (codeVersion >= 653)) ||
                (codeModel >= 7);
        boolean ver3 = valid;

        valid = ((codeModel == 5) && (codeVersion >= 556)) ||
                ((codeModel == 6) && (codeVersion >= 656)) ||
                (codeModel >= 7);
        boolean ver4 = valid;

        valid = ((codeModel == 5) && (codeVersion >= 559)) ||
                ((codeModel == 6) && (codeVersion >= 659)) ||
                (codeModel >= 7);
        boolean ver5 = valid;

        valid = ((codeModel == 5) && (codeVersion >= 561)) ||
                ((codeModel == 6) && (codeVersion >= 661)) ||
                (codeModel >= 7);
        boolean ver6 = valid;

        // Models up to SMARTALARM32_V2 use short numeric parameters. The later block serves
        // SMARTALARM32_V3 onward.
        if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 111", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 112", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 113", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 115", Comm.timeout());
        }
        // These two parameters are requested only for models from SMARTALARM32_V1 through
        // SMARTALARM32_V2.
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
            if (ver2)
                Comm.cmd(Comm.Action.TX, "PAR 911F0000", Comm.timeout());
            if (ver1)
                Comm.cmd(Comm.Action.TX, "PAR 911A0000", Comm.timeout());
            if (ver3)
                Comm.cmd(Comm.Action.TX, "PAR 91210000", Comm.timeout());
            if (ver4)
                Comm.cmd(Comm.Action.TX, "PAR B1180000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR A1070000", Comm.timeout());
            // This gate is inverted: the parameter is requested only when the firmware is older
            // than the ver6 thresholds.
            if (!ver6)
                Comm.cmd(Comm.Action.TX, "PAR A10A0000", Comm.timeout());
            if (ver5) {
                Comm.cmd(Comm.Action.TX, "PAR B1190000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B11A0000", Comm.timeout());
                Comm.cmd(Comm.Action.TX, "PAR B11B0000", Comm.timeout());
            }
        }
    }

}
