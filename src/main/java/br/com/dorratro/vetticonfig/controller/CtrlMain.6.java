package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStat;
import br.com.dorratro.vetticonfig.util.RegStatus;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

public class CtrlMain implements Initializable {
    @FXML
    public TabPane tabPaneMain;
    @FXML
    public Button btnRead;
    @FXML
    public Button btnWrite;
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
    private TitledPane titledPaneStatPart;
    @FXML
    private Button btnArmarPart;
    @FXML
    private Button btnDesarmarPart;
    @FXML
    private Button btnStayPart;
    @FXML
    private Button btnPanicoPart;
    @FXML
    private GridPane gridPaneStatCentral;
    @FXML
    private TitledPane titledPaneStatTamper;
    @FXML
    private TitledPane titledPaneStatSirComFio;
    @FXML
    private TitledPane titledPaneStatRtc;
    @FXML
    public Button buttonClockSet;
    @FXML
    private TitledPane titledPaneStatCid;
    @FXML
    public TitledPane titledPaneStatLocalConn;
    @FXML
    public TitledPane titledPaneCidHeartbeat;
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
    public TitledPane titledPaneAdvMns;
    @FXML
    private TitledPane titledPaneAdvOptions;
    @FXML
    private TitledPane titledPaneAdvLogger;
    @FXML
    private TitledPane titledPaneAdvSniffer;
    @FXML
    private TitledPane titledPaneAdvSpecialCmd;
    @FXML
    private TitledPane titledPaneAdvAtFirmware;
    @FXML
    private TitledPane titledPaneAdvSirenTone;
    @FXML
    public ImageView imageViewAdvSirenTone1;
    @FXML
    public ImageView imageViewAdvSirenTone2;
    @FXML
    private TitledPane titledPaneAdvGsmIpv6;
    @FXML
    private TitledPane titledPaneAdvCustomerCode;
    @FXML
    private AnchorPane anchorPaneDevSelected;
    @FXML
    private ListView<String> listViewDev;
    @FXML
    public CheckBox checkBoxDevStatAutoUpdate;
    @FXML
    public Button buttonDevCadRemoto;
    @FXML
    public TitledPane titledPaneDevLogger;
    @FXML
    public Button buttonDevLoggerTxList;
    @FXML
    public Button buttonDevLoggerTxStat;
    @FXML
    private CheckBox checkBoxDevAutoUpdate;
    @FXML
    private ListView<String> listViewAutom;
    @FXML
    private AnchorPane anchorPaneAutomSelected;
    @FXML
    private ComboBox<String> comboBoxAutomDisp;
    @FXML
    private ComboBox<String> comboBoxAutomArme;
    @FXML
    private CheckBox cbAutomAutoUpdate;

    private ResourceBundle resourceBundle;
    /**
     * -1 means no device is selected.
     */
    private int devSelected = -1;
    private int devAutomDisp;
    private int devAutomArme;
    /**
     * Consumed and cleared by handleBdReg.
     */
    public boolean flagUserAction = false;

    /**
     * Kept aligned with listViewDev items and the RegStat database. Position i in all three
     * describes the same register, so they are only ever added to or replaced together.
     */
    private ArrayList<Integer> arrayListDev;

    /**
     * This only ever enables the panel and never disables it.
     */
    void updateAutomSelected() {
        String strDeviceData = listViewAutom.getSelectionModel().getSelectedItem();
        RegData regData = extractDeviceData(strDeviceData);
        if (regData.getFlagSuccess() && regData.getRegStatus() == RegStatus.OK && Comm.isConnected()) anchorPaneAutomSelected.setDisable(false);
    }

    /**
     * Handles one BD reply line. It records the device, then asks for the next register, so each
     * reply drives the next request until the chain ends. New protocol: model ordinal 5 from
     * firmware 562, ordinal 6 from 662, any ordinal from 7. Ordinal 6 on 661 still uses the old
     * form.
     */
    public void handleBdReg(String strDeviceData) {
        RegData regData;
        boolean flagTempReq, flagTxBd, flagNewProtocol, flagModSmartHomeV2;
        int modIdx, fwVersion;

        modIdx = Comm.getModel().ordinal();
        fwVersion = Comm.getVersion();
        flagTxBd = false;
        flagNewProtocol = (modIdx == 5 && fwVersion >= 562) ||
                (modIdx == 6 && fwVersion >= 662) ||
                (modIdx >= 7);

        regData = extractDeviceData(strDeviceData);
        if (regData.getFlagSuccess()) {
            Comm.Model mod = Comm.getModel();
            // True for models from SMARTALARM32_V2 upward, except SMARTALARM32_V3 itself.
            flagModSmartHomeV2 = (mod.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) && (mod.ordinal() != Comm.Model.SMARTALARM32_V3.ordinal());
            flagTempReq = false;
            // The V2 family keeps the chain going for every register below 256, but lists only
            // non-FREE ones. Other models stop at the first FREE register, and that reply changes
            // nothing, not even deviceListUpdated.
            if (flagModSmartHomeV2) {
                flagTxBd = true;
                if (regData.getRegIdx() < 256)
                    flagTempReq = true;
            } else if (regData.getRegStatus() != RegStatus.FREE) {
                flagTxBd = true;
                flagTempReq = true;
            }
            if (flagTxBd) {
                int regIdxFound;
                // Used only by the old "BD n" request.
                int regIdx = regData.getRegIdx() + 1;  //proximo registro, usado pelo comando BD
                // A register already listed replaces its entry at the same position in both lists
                // instead of adding a duplicate on a re-read.
                regIdxFound = arrayListDev.indexOf(regData.getRegIdx());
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
                // Selects the first entry only when nothing is selected, so a refresh keeps the
                // user's choice.
                if (listViewDev.getSelectionModel().getSelectedIndex() == -1)
                    listViewDev.getSelectionModel().select(0);
                if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal()) {
                    updateDevSelected();
                    listViewDev.requestFocus();
                }
                if ((regData.getDevType() == DevType.SMARTPLUG) || (regData.getDevType() == DevType.INTERRUPTOR) || (regData.getDevType() == DevType.IR_CLONER)) {
                    // If the register index exceeds the list size the entry is appended at the
                    // end. Otherwise position regIdx-1 is overwritten, so indexes are taken as
                    // 1-based.
                    if (regData.getRegIdx() > listViewAutom.getItems().size())
                        listViewAutom.getItems().add(strDeviceData);
                    else
                        listViewAutom.getItems().set(regData.getRegIdx() - 1, strDeviceData);
                    // IR cloners appear in the automation list but are never offered as targets in
                    // the combo boxes.
                    if (regData.getDevType() != DevType.IR_CLONER) {
                        String strAddDev = regData.getStrIdx() + " - " + regData.getStrType() + " - " + regData.getStrName();
                        // The "nenhum" entry goes in first, so index 0 is always the no-device
                        // choice.
                        if (comboBoxAutomDisp.getItems().isEmpty()) {
                            comboBoxAutomDisp.getItems().add(resourceBundle.getString("nenhum"));
                            comboBoxAutomDisp.getSelectionModel().select(0);
                        }
                        if (!comboBoxAutomDisp.getItems().contains(strAddDev))
                            comboBoxAutomDisp.getItems().add(strAddDev);
                        // Reselects the stored device code now that its entry may have just
                        // arrived.
                        updateComboBoxAutomDisp();

                        if (comboBoxAutomArme.getItems().isEmpty()) {
                            comboBoxAutomArme.getItems().add(resourceBundle.getString("nenhum"));
                            comboBoxAutomArme.getSelectionModel().select(0);
                        }
                        if (!comboBoxAutomArme.getItems().contains(strAddDev))
                            comboBoxAutomArme.getItems().add(strAddDev);
                        updateComboBoxAutomArme();

                        // The same label feeds the other controllers' selectors. The contains
                        // checks keep re-reads from duplicating entries.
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
                // flagUserAction is one-shot. It sends BDS and clears itself, and then no further
                // register is requested. Without a user action the chain continues, and when it
                // ends the alarm controller is told the list is complete.
                if (flagUserAction) {
                    Comm.cmd(Comm.Action.TX, "BDS", Comm.timeout());
                    flagUserAction = false;
                } else if (flagTempReq) {
                    // The new protocol names the current register. Older V2 uses "BDX +". Other
                    // models ask for the next index explicitly, e.g. a reply for 3 sends "BD 4".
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
     * Entries start with a numeric code followed by a space, e.g. "12 - ...". The first entry
     * whose code equals devAutomDisp gets selected. Entries without a space are skipped, and a
     * non-numeric prefix is logged and skipped. With no match the selection is left unchanged.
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
     * Same matching as updateComboBoxAutomDisp, against devAutomArme.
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

    @FXML
    private void listViewDevClickEvent() {
        updateDevSelected();
        // STAT goes out only with auto-update on and a device selected. It uses code 7 on the new
        // protocol and 6 otherwise, e.g. "STAT 7 3".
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
     * The static GPRS fields are editable only while the checkbox is checked.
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
     * NONE resolves to the selected tab by position, which requires the tab order to match the
     * TabPaneIdx entries. Nothing happens unless UDP or TCP is connected. cmdReadIdx stays -1 when
     * no read should be sent.
     */
    public void updateTab(TabPaneIdx tabPaneIdx) {
        int cmdReadIdx = -1;
        int modelIdx, firmwareVersion;

        modelIdx = Comm.getModel().ordinal();
        firmwareVersion = Comm.getVersion();
        boolean flagFwGreaterEqualXxx71 = (modelIdx == 5 && firmwareVersion >= 562) ||
                (modelIdx == 6 && firmwareVersion >= 662) ||
                (modelIdx >= 7);


        //sem aba indicada: usa a aba selecionada na janela Main
        if (tabPaneIdx == TabPaneIdx.NONE)
            tabPaneIdx = TabPaneIdx.getEntries().get(tabPaneMain.getSelectionModel().getSelectedIndex());
        {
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
                        // The user tab needs firmware 550 on ordinal 5, 650 on ordinal 6, or
                        // ordinal 7 and up. When valid, btnWrite is left as it was.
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
                        // Older firmware always reads. Newer firmware reads only with auto-update
                        // on, otherwise it validates fields locally.
                        boolean flagTabAgendaValid = (modelIdx == 5 && firmwareVersion >= 516) ||
                                (modelIdx == 6 && firmwareVersion >= 605) ||
                                (modelIdx >= 7);
                        btnRead.setDisable(false);
                        if (flagTabAgendaValid) {
                            if (Main.ctrlAgenda.checkBoxAgendaAutoUpdate.isSelected())
                                cmdReadIdx = tabPaneIdx.ordinal();
                            else
                                Main.ctrlAgenda.validateAllFields();
                        } else
                            cmdReadIdx = tabPaneIdx.ordinal();
                        break;
                    case DEV:
                        // Reads directly instead of through cmdReadIdx so the read goes out before
                        // STAT. STAT asks about device 1, and btnWrite keeps its previous state.
                        btnRead.setDisable(false);
                        //a leitura vem antes do pedido de STAT
                        if (checkBoxDevAutoUpdate.isSelected())
                            btnReadPressed(tabPaneIdx);
                        if (checkBoxDevStatAutoUpdate.isSelected()) {
                            Comm.cmd(Comm.Action.TX, flagFwGreaterEqualXxx71 ? "STAT 7 1" : "STAT 6 1", Comm.timeout());
                        }
                        break;
                    case AUTOM:
                        btnRead.setDisable(false);
                        btnWrite.setDisable(true);
                        if (cbAutomAutoUpdate.isSelected())
                            cmdReadIdx = tabPaneIdx.ordinal();
                        break;
                    // Remaining tabs always read and allow writing.
                    default:
                        btnRead.setDisable(false);
                        btnWrite.setDisable(false);
                        cmdReadIdx = tabPaneIdx.ordinal();
                }
                if (cmdReadIdx != -1)
                    btnReadPressed(tabPaneIdx);
            }
        }
    }

    /**
     * Any exception from showAndWait is ignored, so the caller continues as if the dialog had
     * closed.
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
     * The connection buttons get their labels back and stay enabled so the user can reconnect.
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
     * true disables, false enables. A feature unsupported by the model and firmware stays disabled
     * regardless of the flag. Each threshold follows one pattern: ordinal 5 needs a 5xx version,
     * ordinal 6 a 6xx one, ordinal 7 and up always passes, and lower ordinals never do.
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
        gridPaneStatCentral.setDisable(!flagCentralCustomParam || flag);

        // Tamper and wired siren need model ordinal 6 or higher.
        titledPaneStatTamper.setDisable((modIdx < 6) || flag);
        titledPaneStatSirComFio.setDisable((modIdx < 6) || flag);
        buttonClockSet.setDisable(flag);
        // Gated on the raw firmware number alone, whatever the model.
        titledPaneStatLocalConn.setDisable(flag || (fwVersion < 659));

        if(flagCid)
            titledPaneStatCid.setDisable(flag);
        else
            titledPaneStatCid.setDisable(true);
        titledPaneCidHeartbeat.setDisable(!flagCidHeartbeat || flag);
        // Below SMARTALARM32_V5 this button stays enabled even when everything else is disabled.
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

        // Resync can be enabled only from SMARTALARM32_V3 upward.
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
        // The images are dimmed to 0.2 whenever the siren tone pane is unavailable.
        if (flagSirenTone && (!flag)) {
            imageViewAdvSirenTone1.setOpacity(1.0);
            imageViewAdvSirenTone2.setOpacity(1.0);
        } else {
            imageViewAdvSirenTone1.setOpacity(0.2);
            imageViewAdvSirenTone2.setOpacity(0.2);
        }

        // Each controller may still be null, so only the loaded ones are updated.
        if (Main.ctrlAlarm != null)
            Main.ctrlAlarm.setDisableProperty(flag);
        if (Main.ctrlSuperv != null)
            Main.ctrlSuperv.setDisableProperty(flag);
        if (Main.ctrlPartitions != null)
            Main.ctrlPartitions.setDisableProperty(flag);
        if (Main.ctrlUser != null)
            Main.ctrlUser.setDisableProperty(flag);
        // Firmware with scheduling uses the agenda controller, older firmware uses ArmeProg. The
        // other one is left untouched.
        if (flagAgenda) {
            if (Main.ctrlAgenda != null)
                Main.ctrlAgenda.setDisableProperty(flag);
        } else {
            if (Main.ctrlArmeProg != null)
                Main.ctrlArmeProg.setDisableProperty(flag);
        }

        if (Main.ctrlLog != null)
            Main.ctrlLog.setDisableProperty(flag);
        // Runs last, after the device panels have been given their state.
        updateDevSelected();
    }

}
