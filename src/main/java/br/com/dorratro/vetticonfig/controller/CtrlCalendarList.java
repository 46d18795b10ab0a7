/*
 * Runs a JavaFX window that reads a device's exception calendar of up to 50 records, lists each
 * reply line that parses, and lets the user edit, write back or delete the selected record.
 * actionBtnReadAll sends "CE 1"; handleCeReg, given each reply line, parses it with
 * extractDeviceData, adds or replaces the line in the list and requests the next record until
 * record 50 or a free slot. Selecting an item clears the form and refills it from that line, and
 * every form change runs validateAllFields, which builds the outgoing record and enables Write
 * only when it is valid. List items and arrayListCalendar stay parallel by position, while
 * flagUserAction links a user's write or delete to the next parsed reply.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;

import java.net.URL;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.beans.InvalidationListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.jetbrains.annotations.NonNls;

public class CtrlCalendarList implements Initializable {

    /**
     * Status of a record as parsed from the Stat: token: OK, INV, LIV and DEL map to OK, INVALID,
     * FREE and DELETED, and NONE remains when the token is missing, unknown, or the line could not
     * be parsed that far.
     */
    public enum CeRegStat {
        NONE, OK, DELETED, INVALID, FREE
    }

    /**
     * Immutable snapshot of one record, built either from a device line by extractDeviceData or
     * from the form by validateAllFields. From the form, flagSuccess means every check passed;
     * from the device, it means either a fully parsed OK record or a FREE or DELETED status line.
     */
    static class CalendarListReg {
        final String strIdx; // Dados do registro recebidos do dispositivo ou obtidos da UI
        final String strStat;
        /**
         * In form-built records this is "DD/MM" with day first, for example "05/07" for 5 July,
         * and empty when no month or day is chosen.
         */
        final String strDate;
        /**
         * Arm time as "HH:MM"; form-built records carry "00:00" when no arm time is required.
         */
        final String strHa;
        /**
         * Six characters, one per partial zone: position i holds the digit i+1 when the zone is
         * set and '-' otherwise, so zones 1 and 3 give "1-3---".
         */
        final String strPa; // bitmask
        final String strHd;
        final String strPd; // bitmask
        final String strDesc;
        final int regIdx; // número do registro (de 1 a no máximo 50)
        /**
         * Always OK for records built from the form.
         */
        final CeRegStat ceRegStat;
        final boolean flagSuccess;

        CalendarListReg(boolean flagSuccess, String strIdx, String strStat, @NonNls String strDate, @NonNls String strHa, String strPa, @NonNls String strHd, String strPd, String strDesc, int regIdx, CeRegStat ceRegStat) {
            this.flagSuccess = flagSuccess;
            this.strIdx = strIdx;
            this.strStat = strStat;
            this.strDate = strDate;
            this.strHa = strHa;
            this.strPa = strPa;
            this.strHd = strHd;
            this.strPd = strPd;
            this.strDesc = strDesc;
            this.regIdx = regIdx;
            this.ceRegStat = ceRegStat;
        }
    }

    /**
     * Controls injected by the FXML loader; initialize uses every one of them, so each must be
     * present in the layout.
     */
    @FXML
    private Button btnReadAll;
    @FXML
    private Label lblStatus;
    @FXML
    private ListView<String> listViewCalendar;
    @FXML
    public TextField editDesc;
    @FXML
    private ComboBox<String> comboBoxMonth;
    @FXML
    private ComboBox<String> comboBoxDay;
    @FXML
    private TextField editArme;
    @FXML
    private TextField editDesarme;
    @FXML
    private CheckBox cbArme1;
    @FXML
    private CheckBox cbArme2;
    @FXML
    private CheckBox cbArme3;
    @FXML
    private CheckBox cbArme4;
    @FXML
    private CheckBox cbArme5;
    @FXML
    private CheckBox cbArme6;
    @FXML
    private CheckBox cbDesarme1;
    @FXML
    private CheckBox cbDesarme2;
    @FXML
    private CheckBox cbDesarme3;
    @FXML
    private CheckBox cbDesarme4;
    @FXML
    private CheckBox cbDesarme5;
    @FXML
    private CheckBox cbDesarme6;
    @FXML
    private Button btnDelete;
    @FXML
    private Button btnWrite;

    /**
     * Set just before a write or delete command is sent and cleared by the next successfully
     * parsed reply in handleCeReg, which then continues the scan only when that reply is for the
     * last listed record.
     */
    public boolean flagUserAction;
    /**
     * Record numbers of the listed lines, in the same order as the list items, so indexOf(regIdx)
     * gives the list position of an already listed record or -1 for a new one.
     */
    private ArrayList<Integer> arrayListCalendar;
    /**
     * Kept from initialize for the localised labels and messages used by the later methods.
     */
    private ResourceBundle bundle;

    /**
     * Called by the FXML loader after injection; leaves the window with an empty list and every
     * action button disabled, fills the month and day choices, and wires each editor so that any
     * change revalidates the form.
     */
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        arrayListCalendar = new ArrayList<>();

        lblStatus.setText(bundle.getString("nenhum_registro_cadastrado_no_calendario_de_excecoes"));

        // Read All is enabled only by shownEvent while connected; Delete and Write wait for a
        // selected OK record or a valid form.
        btnReadAll.setDisable(true);
        btnDelete.setDisable(true);
        btnWrite.setDisable(true);

        /* Entrada de dados */
        editArme.clear();
        editDesarme.clear();
        cbArme1.setSelected(false);
        cbArme2.setSelected(false);
        cbArme3.setSelected(false);
        cbArme4.setSelected(false);
        cbArme5.setSelected(false);
        cbArme6.setSelected(false);
        cbDesarme1.setSelected(false);
        cbDesarme2.setSelected(false);
        cbDesarme3.setSelected(false);
        cbDesarme4.setSelected(false);
        cbDesarme5.setSelected(false);
        cbDesarme6.setSelected(false);
        editDesc.clear();

        // The months must stay in calendar order, since validateAllFields and extractDeviceData
        // both treat selection index + 1 as the month number, index 0 being January.
        comboBoxMonth.getItems().clear();
        comboBoxMonth.getItems().add(bundle.getString("agendamento_janeiro"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_fevereiro"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_marco"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_abril"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_maio"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_junho"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_julho"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_agosto"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_setembro"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_outubro"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_novembro"));
        comboBoxMonth.getItems().add(bundle.getString("agendamento_dezembro"));

        // Index + 1 is the day number, so index 30 is day 31; per-month limits are checked in
        // validateAllFields, not by this list.
        comboBoxDay.getItems().clear();
        comboBoxDay.getItems().add("1");
        comboBoxDay.getItems().add("2");
        comboBoxDay.getItems().add("3");
        comboBoxDay.getItems().add("4");
        comboBoxDay.getItems().add("5");
        comboBoxDay.getItems().add("6");
        comboBoxDay.getItems().add("7");
        comboBoxDay.getItems().add("8");
        comboBoxDay.getItems().add("9");
        comboBoxDay.getItems().add("10");
        comboBoxDay.getItems().add("11");
        comboBoxDay.getItems().add("12");
        comboBoxDay.getItems().add("13");
        comboBoxDay.getItems().add("14");
        comboBoxDay.getItems().add("15");
        comboBoxDay.getItems().add("16");
        comboBoxDay.getItems().add("17");
        comboBoxDay.getItems().add("18");
        comboBoxDay.getItems().add("19");
        comboBoxDay.getItems().add("20");
        comboBoxDay.getItems().add("21");
        comboBoxDay.getItems().add("22");
        comboBoxDay.getItems().add("23");
        comboBoxDay.getItems().add("24");
        comboBoxDay.getItems().add("25");
        comboBoxDay.getItems().add("26");
        comboBoxDay.getItems().add("27");
        comboBoxDay.getItems().add("28");
        comboBoxDay.getItems().add("29");
        comboBoxDay.getItems().add("30");
        comboBoxDay.getItems().add("31");

        // Monitora a seleção de itens na listView e atualiza a view
        listViewCalendar.getSelectionModel().selectedItemProperty().
                addListener((InvalidationListener) observable -> listViewClickEvent());

        // The text fields revalidate through their text property, so clearing or filling them in
        // code also runs validateAllFields.
        comboBoxMonth.setOnAction(event -> validateAllFields());
        comboBoxDay.setOnAction(event -> validateAllFields());
        editDesc.textProperty().addListener((InvalidationListener) observable -> validateAllFields());
        editArme.textProperty().addListener((InvalidationListener) observable -> validateAllFields());
        editDesarme.textProperty().addListener((InvalidationListener) observable -> validateAllFields());

        // Each of the twelve partial-zone boxes revalidates on click; in validateAllFields box n
        // writes digit n at mask position n-1.
        cbArme1.setOnAction(event -> validateAllFields());
        cbArme2.setOnAction(event -> validateAllFields());
        cbArme3.setOnAction(event -> validateAllFields());
        cbArme4.setOnAction(event -> validateAllFields());
        cbArme5.setOnAction(event -> validateAllFields());
        cbArme6.setOnAction(event -> validateAllFields());
        cbDesarme1.setOnAction(event -> validateAllFields());
        cbDesarme2.setOnAction(event -> validateAllFields());
        cbDesarme3.setOnAction(event -> validateAllFields());
        cbDesarme4.setOnAction(event -> validateAllFields());
        cbDesarme5.setOnAction(event -> validateAllFields());
        cbDesarme6.setOnAction(event -> validateAllFields());

        flagUserAction = false; // flag que indica se uma mudança no CE foi feita pelo usuário
    }

    /**
     * Meant to run when the window is shown: titles the stage and, only while connected, enables
     * Read All and starts a full scan at once; otherwise Read All stays disabled as initialize
     * left it.
     */
    public void shownEvent() {

        Main.stageCalendarList.setTitle(bundle.getString("calendario_de_excecoes"));
        listViewCalendar.requestFocus();

        if (Comm.isConnected()) {
            btnReadAll.setDisable(false);
            // Dispara leitura da CE
            actionBtnReadAll();
        }
    }

    /**
     * Reloads the form from the selected list line. Every editor is cleared first so that fields
     * the line does not supply stay blank, then extractDeviceData with fillUi copies each field it
     * manages to parse. With no selection the line is null, nothing is filled and Delete stays
     * disabled.
     */
    private void listViewClickEvent() {

        // Obtém o dado selecionado na listView e exibe na UI
        System.out.println("Selected item = " + listViewCalendar.getSelectionModel().getSelectedItem());
        System.out.println("Selected index = " + listViewCalendar.getSelectionModel().getSelectedIndex());

        // Limpa os campos de edição
        editDesc.clear();
        // Check boxes changed with setSelected raise no action event, so the explicit
        // validateAllFields call at the end is what brings Write up to date after they are
        // refilled.
        editArme.clear();
        editDesarme.clear();
        cbArme1.setSelected(false);
        cbArme2.setSelected(false);
        cbArme3.setSelected(false);
        cbArme4.setSelected(false);
        cbArme5.setSelected(false);
        cbArme6.setSelected(false);
        cbDesarme1.setSelected(false);
        cbDesarme2.setSelected(false);
        cbDesarme3.setSelected(false);
        cbDesarme4.setSelected(false);
        cbDesarme5.setSelected(false);
        cbDesarme6.setSelected(false);
        // Selecting -1 clears both choices, so a record whose date does not parse leaves the date
        // empty and the form fails validation.
        comboBoxMonth.getSelectionModel().select(-1);
        comboBoxDay.getSelectionModel().select(-1);

        // Obtém os dados do registro selecionado a partir da string recebida do dispositivo
        // e, com "fillUi == true", atualiza os dados na UI:
        CalendarListReg reg = extractDeviceData(listViewCalendar.getSelectionModel().getSelectedItem(), true);

        // Não faz sentido excluir um registro inválido no dispositivo
        btnDelete.setDisable(reg.ceRegStat != CeRegStat.OK);

        // Valida os dados após editar algo na UI
        validateAllFields();
    }

    /**
     * Restarts the scan from record 1: the list and the index array are emptied together so that
     * handleCeReg appends replies afresh and positions again follow arrival order.
     */
    @FXML
    void actionBtnReadAll() {

        // Zera a array com os números de registros de agendamento encontrados
        arrayListCalendar.clear();
        // Limpa a listView
        listViewCalendar.getItems().clear();
        // Desabilita botões até que sejam habilitados em handleCeReg()
        btnDelete.setDisable(true);
        btnWrite.setDisable(true);

        // Only the first request is sent here; each later one is sent by handleCeReg once the
        // previous reply parses.
        Comm.cmd(Comm.Action.TX, "CE 1", Comm.timeout()); // Obtém o primeiro registro de CE
    }

    // Item excluído de toda a CE -------
    @FXML
    void actionBtnDelete() {

        // Asks for confirmation in the shared modal dialog; showAndWait blocks until it closes,
        // and the delete command is sent only when the dialog returns OK.
        Main.ctrlAlertDialog.updateText(bundle.getString("excluir_este_registro_do_calendario"),
                bundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"), CtrlAlertDialog.Img.CONFIRMATION, true, true);
        Main.stageAlertDialog.showAndWait();
        if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
            // The record number is list position + 1, which matches while the list holds records
            // in ascending order from 1, as a scan started by actionBtnReadAll produces.
            int i = listViewCalendar.getSelectionModel().getSelectedIndex() + 1;
            flagUserAction = true;
            // flagUserAction is set before sending so that handleCeReg treats the next parsed
            // reply as the result of this user change rather than as a scan step.
            Comm.cmd(Comm.Action.TX, "CE " + i + " Stat:DEL", Comm.timeout());
        }
    }

    // Escreve o agendamento na CE
    @FXML
    void actionBtnWrite() {

        // Revalidates instead of relying on the button state, so nothing is sent when the form is
        // invalid; the record number comes from the list selection + 1.
        CalendarListReg reg = validateAllFields();
        if (reg.flagSuccess) {
            flagUserAction = true;
            // Example command: CE 4 Stat:OK Data:25/12 Ha:08:00 Pa:1-3--- Hd:00:00 Pd:------
            // Desc:"Natal". The description is quoted because it may contain spaces, and stripping
            // accents again leaves the already stripped description unchanged.
            Comm.cmd(Comm.Action.TX, "CE " + reg.strIdx + " Stat:" + reg.strStat + " Data:" + reg.strDate +
                    " Ha:" + reg.strHa + " Pa:" + reg.strPa + " Hd:" + reg.strHd + " Pd:" + reg.strPd + " Desc:\"" + deAccent(reg.strDesc) + "\"", Comm.timeout());
        }
    }

    /**
     * Remove os acentos da string, tornando-a mais enxuta para transferir e não requerer UTF-8 para ser utilizada com o CE
     */
    public static String deAccent(String s) {
        // NFD splits an accented letter into its base letter plus combining marks, and the pattern
        // then removes every run of such marks; for example "Ação" becomes "Acao".
        String normalized = Normalizer.normalize(s, Normalizer.Form.NFD);
        return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(normalized).replaceAll("");
    }

    /**
     * Reads the whole form, enables Write only when every check passes, and returns the resulting
     * record with flagSuccess equal to that outcome. All checks run even after an error, but the
     * arm and disarm times are copied into the record only when no error was found up to that
     * point, so a failed record may carry "00:00".
     */
    CalendarListReg validateAllFields() {

        String date;
        // Defaults sent when a time is not required: "00:00" and a mask of six '-' meaning no
        // partial zone.
        String ha = "00:00";
        StringBuilder armBits = new StringBuilder("------");
        String hd = "00:00";
        StringBuilder disarmBits = new StringBuilder("------");

        boolean hasError = false;

        // -1 means nothing is chosen in that list, which fails the date.
        int monthIndex = comboBoxMonth.getSelectionModel().getSelectedIndex();
        int dayIndex = comboBoxDay.getSelectionModel().getSelectedIndex();

        if (monthIndex == -1 || dayIndex == -1) {
            hasError = true;
            date = "";
        } else {
            // Indexes become 1-based numbers. Example: April is index 3 and day 31 is index 30,
            // giving month 4 and day 31, which the 30-day check below rejects.
            dayIndex++;
            monthIndex++;
            // February accepts day 29 in any year; months not listed here allow up to 31, the
            // largest day offered.
            if (monthIndex == 2) { // fevereiro
                if (dayIndex > 29) {
                    hasError = true; // ano bissexto
                }
            } else if ((monthIndex == 4) || (monthIndex == 6) || (monthIndex == 9) || (monthIndex == 11)) { // abril, junho, setembro e novembro
                if (dayIndex > 30) {
                    hasError = true;
                }
            }
            // Day comes first, each padded to two digits: 5 July gives "05/07".
            date = String.format("%02d/%02d", dayIndex, monthIndex);
        }

        // The description must have 1 to 40 characters, counted before accents are stripped.
        if ((editDesc.getText().length() < 1) || (editDesc.getText().length() > 40)) {
            hasError = true;
        }

        // Pa - maski dos sensores habilitados ou bypassados no Arme Parcial
        if (cbArme1.isSelected()) {
            // Checked box n writes its own digit at position n-1, so boxes 1 and 3 give "1-3---";
            // extractDeviceData treats any character other than '-' as a checked box.
            armBits.setCharAt(0, '1');
        }
        if (cbArme2.isSelected()) {
            armBits.setCharAt(1, '2');
        }
        if (cbArme3.isSelected()) {
            armBits.setCharAt(2, '3');
        }
        if (cbArme4.isSelected()) {
            armBits.setCharAt(3, '4');
        }
        if (cbArme5.isSelected()) {
            armBits.setCharAt(4, '5');
        }
        if (cbArme6.isSelected()) {
            armBits.setCharAt(5, '6');
        }

        // Pd - maski dos sensores habilitados ou bypassados no Desarme Parcial
        if (cbDesarme1.isSelected()) {
            // Same layout for the partial disarm mask; for example boxes 2 and 6 give "-2---6".
            disarmBits.setCharAt(0, '1');
        }
        if (cbDesarme2.isSelected()) {
            disarmBits.setCharAt(1, '2');
        }
        if (cbDesarme3.isSelected()) {
            disarmBits.setCharAt(2, '3');
        }
        if (cbDesarme4.isSelected()) {
            disarmBits.setCharAt(3, '4');
        }
        if (cbDesarme5.isSelected()) {
            disarmBits.setCharAt(4, '5');
        }
        if (cbDesarme6.isSelected()) {
            disarmBits.setCharAt(5, '6');
        }

        // Ha - hora de arme
        if ((editArme.getText().length() != 0) || (!armBits.toString().equals("------"))) { // O arme total pode ser feito com os campos em branco, mas o parcial não
            // The text must be exactly five characters shaped "HH:MM"; a shorter entry such as
            // "8:00" fails here before any character check.
            if (editArme.getText().length() != 5) {
                hasError = true;
            } else {
                // A non-digit sets the error but the code still computes hour and minute, where
                // Character.digit yields -1; those values are never used because hasError then
                // blocks copying the time.
                if (!Character.isDigit(editArme.getText().charAt(0))) {
                    hasError = true;
                }
                if (!Character.isDigit(editArme.getText().charAt(1))) {
                    hasError = true;
                }
                if (editArme.getText().charAt(2) != ':') {
                    hasError = true;
                }
                if (!Character.isDigit(editArme.getText().charAt(3))) {
                    hasError = true;
                }
                if (!Character.isDigit(editArme.getText().charAt(4))) {
                    hasError = true;
                }
                // Example: "07:45" gives hour 0*10+7 = 7 and minute 4*10+5 = 45, which pass;
                // "24:00" gives hour 24 and fails.
                int hour = Character.digit(editArme.getText().charAt(0), 10) * 10 + Character.digit(editArme.getText().charAt(1), 10);
                if (hour > 23) {
                    hasError = true;
                }
                int minute = Character.digit(editArme.getText().charAt(3), 10) * 10 + Character.digit(editArme.getText().charAt(4), 10);
                if (minute > 59) {
                    hasError = true;
                }
                // Reformatting yields the same "HH:MM" text; it is skipped when any earlier check,
                // including the date or description, has failed.
                if (!hasError) {
                    ha = String.format("%02d:%02d", hour, minute);
                }
            }
        }

        // Hd - hora de desarme
        if ((editDesarme.getText().length() != 0) || (!disarmBits.toString().equals("------"))) {
            // The disarm time follows the same rules as the arm time, required when typed or when
            // any partial disarm zone is set.
            if (editDesarme.getText().length() != 5) {
                hasError = true;
            } else {
                if (!Character.isDigit(editDesarme.getText().charAt(0))) {
                    hasError = true;
                }
                if (!Character.isDigit(editDesarme.getText().charAt(1))) {
                    hasError = true;
                }
                if (editDesarme.getText().charAt(2) != ':') {
                    hasError = true;
                }
                if (!Character.isDigit(editDesarme.getText().charAt(3))) {
                    hasError = true;
                }
                if (!Character.isDigit(editDesarme.getText().charAt(4))) {
                    hasError = true;
                }
                int hour = Character.digit(editDesarme.getText().charAt(0), 10) * 10 + Character.digit(editDesarme.getText().charAt(1), 10);
                if (hour > 23) {
                    hasError = true;
                }
                int minute = Character.digit(editDesarme.getText().charAt(3), 10) * 10 + Character.digit(editDesarme.getText().charAt(4), 10);
                if (minute > 59) {
                    hasError = true;
                }
                if (!hasError) {
                    hd = String.format("%02d:%02d", hour, minute);
                }
            }
        }
        // Write is enabled or disabled on every call, so any form change, including those made
        // while loading a record, keeps the button in step with the form.
        btnWrite.setDisable(hasError);

        // Converte os dados obtidos da UI no registro que deve ser enviado ao dispositivo
        return new CalendarListReg(!hasError,
                // Índice baseado na seleção corrente, de 1 a no máximo 50:
                String.valueOf(listViewCalendar.getSelectionModel().getSelectedIndex() + 1),
                "OK",
                date,
                ha,
                armBits.toString(),
                hd,
                disarmBits.toString(),
                deAccent(editDesc.getText()),
                listViewCalendar.getSelectionModel().getSelectedIndex() + 1,
                CeRegStat.OK);
    }

    /**
     * Transforma a string recebida do dispositivo em um registro de calendário.
     * fillUi == true atualiza a edição na UI
     *
     * @param line A linha obtida do dispositivo a partir da lista atual
     * @param fillUi Indica que deve-se também atualizar a edição na UI
     * @return Os dados do registro recebido
     */
    CalendarListReg extractDeviceData(String line, Boolean fillUi) {
        // Everything starts empty, with regIdx -1 and status NONE, so a parse that stops early
        // returns these defaults for each field it did not reach.
        boolean success = false;
        String strIdx = "";
        String strStat = "";
        String strDate = "";
        String strHa = "";
        String strPa = "";
        String strHd = "";
        String strPd = "";
        String strDesc = "";
        int regIdx = -1;
        CeRegStat stat = CeRegStat.NONE;

        // A null line is treated as empty. The appended space lets every field, including the
        // last, be cut at the next space: "3 Stat:LIV" becomes "3 Stat:LIV " and the status ends
        // just before the final space.
        String text = (line == null ? "" : line.trim()) + " "; // Insere o delimitador para facilitar as buscas

        if (!text.isEmpty()) {

            // Obtém a variável Idx, que determina o número do registro:
            int idxSpace = text.indexOf(" ");
            // The first token is the record number; a null or blank line gives an empty token
            // here, whose parse throws and lands in the catch.
            if (idxSpace != -1) {
                strIdx = text.substring(0, idxSpace);
                try {
                    regIdx = Integer.parseInt(strIdx);
                    // Numbers outside 1..50 leave regIdx set but stop parsing, so the record
                    // returns unsuccessful with status NONE.
                    if((regIdx >= 1) && (regIdx <= 50)) {

                        // Obtém a variável Stat, que determina se o dispositivo considera o registro válido:
                        int idxStat = text.indexOf("Stat:");
                        // Each field is found by searching for its label anywhere in the line and
                        // cut from after the label to the next space; a missing label or end stops
                        // the parse with success still false.
                        if (idxStat != -1) {
                            // 5 is the length of "Stat:"; likewise 5 skips "Data:", 3 skips the
                            // time and mask labels, and 6 skips the description label with its
                            // opening quote.
                            idxStat += 5;
                            int idxStatEnd = text.indexOf(" ", idxStat);
                            if (idxStatEnd != -1) {
                                strStat = text.substring(idxStat, idxStatEnd);
                                // Status words are compared ignoring case; an unknown word keeps
                                // NONE.
                                if (strStat.equalsIgnoreCase("OK")) {
                                    stat = CeRegStat.OK;
                                } else if (strStat.equalsIgnoreCase("INV")) {
                                    stat = CeRegStat.INVALID;
                                } else if (strStat.equalsIgnoreCase("LIV")) {
                                    stat = CeRegStat.FREE;
                                    success = true; // Retorna sucesso nestes casos para o system state machine rodar o loop
                                } else if (strStat.equalsIgnoreCase("DEL")) {
                                    stat = CeRegStat.DELETED;
                                    success = true; // Retorna sucesso nestes casos para o system state machine rodar o loop
                                }

                                // INVALID, FREE, DELETED and NONE stop here, so only OK lines go
                                // on to the other fields, and FREE and DELETED are the only
                                // statuses that return success without them.
                                if (stat == CeRegStat.OK) { // Não existirão as demais variáveis em caso de registro livre
                                    // Obtém a variável Date:
                                    int idxDate = text.indexOf("Data:");
                                    if (idxDate != -1) {
                                        idxDate += 5;
                                        int idxDateEnd = text.indexOf(" ", idxDate);
                                        if (idxDateEnd != -1) {
                                            strDate = text.substring(idxDate, idxDateEnd);
                                            // Dates must be "DD/MM"; for example "25/12" gives day
                                            // 25 and month 12, which select day index 24 and month
                                            // index 11.
                                            if (strDate.length()==5) {
                                                if (strDate.charAt(2) == '/') {
                                                    String dayStr = String.format("%c%c", strDate.charAt(0), strDate.charAt(1));
                                                    String monthStr = String.format("%c%c", strDate.charAt(3), strDate.charAt(4));
                                                    // A non-digit in the day or month makes parseInt
                                                    // throw; the shared catch then ends the parse with
                                                    // success false, although the status has already
                                                    // been set to OK.
                                                    int day = Integer.parseInt(dayStr);
                                                    int month = Integer.parseInt(monthStr);
                                                    // Only the ranges are checked here, not per-month
                                                    // limits, so "31/02" passes this step and only
                                                    // validateAllFields rejects it.
                                                    if ((day >= 1) && (day <= 31) && (month >= 1) && (month <= 12)) {
                                                        if (fillUi) {
                                                            // Preenche o campo no formulário
                                                            comboBoxDay.getSelectionModel().select(day - 1);
                                                            comboBoxMonth.getSelectionModel().select(month - 1);
                                                        }

                                                        // Obtém a variável Ha:
                                                        int idxHa = text.indexOf("Ha:");
                                                        if (idxHa != -1) {
                                                            idxHa += 3;
                                                            int idxHaEnd = text.indexOf(" ", idxHa);
                                                            if (idxHaEnd != -1) {
                                                                strHa = text.substring(idxHa, idxHaEnd);
                                                                // Times need the "HH:MM" shape with hour 0..23 and
                                                                // minute 0..59; the form is filled only after the
                                                                // range check passes.
                                                                if (strHa.length()==5) {
                                                                    if (strHa.charAt(2) == ':') {
                                                                        String hourStrHa = String.format("%c%c", strHa.charAt(0), strHa.charAt(1));
                                                                        String minuteStrHa = String.format("%c%c", strHa.charAt(3), strHa.charAt(4));
                                                                        int hourHa = Integer.parseInt(hourStrHa);
                                                                        int minuteHa = Integer.parseInt(minuteStrHa);
                                                                        if ((hourHa >= 0) && (hourHa <= 23) && (minuteHa >= 0) && (minuteHa <= 59)) {
                                                                            if (fillUi) {
                                                                                // Preenche o campo no formulário:
                                                                                editArme.setText(strHa);
                                                                            }

                                                                            // Obtém a variável Pa:
                                                                            int idxPa = text.indexOf("Pa:");
                                                                            if (idxPa != -1) {
                                                                                idxPa += 3;
                                                                                int idxPaEnd = text.indexOf(" ", idxPa);
                                                                                if (idxPaEnd != -1) {
                                                                                    strPa = text.substring(idxPa, idxPaEnd);
                                                                                    // Only the mask length is checked; each box is set
                                                                                    // from whether its character differs from '-'.
                                                                                    if (strPa.length()==6) {
                                                                                        if (fillUi) {
                                                                                            // Preenche o campo no formulário:
                                                                                            cbArme1.setSelected(strPa.charAt(0) != '-');
                                                                                            cbArme2.setSelected(strPa.charAt(1) != '-');
                                                                                            cbArme3.setSelected(strPa.charAt(2) != '-');
                                                                                            cbArme4.setSelected(strPa.charAt(3) != '-');
                                                                                            cbArme5.setSelected(strPa.charAt(4) != '-');
                                                                                            cbArme6.setSelected(strPa.charAt(5) != '-');
                                                                                        }

                                                                                        // Obtém a variável Hd:
                                                                                        int idxHd = text.indexOf("Hd:");
                                                                                        if (idxHd != -1) {
                                                                                            idxHd += 3;
                                                                                            int idxHdEnd = text.indexOf(" ", idxHd);
                                                                                            if (idxHdEnd != -1) {
                                                                                                strHd = text.substring(idxHd, idxHdEnd);
                                                                                                if (strHd.length()==5) {
                                                                                                    if (strHd.charAt(2) == ':') {
                                                                                                        String hourStrHd = String.format("%c%c", strHd.charAt(0), strHd.charAt(1));
                                                                                                        String minuteStrHd = String.format("%c%c", strHd.charAt(3), strHd.charAt(4));
                                                                                                        int hourHd = Integer.parseInt(hourStrHd);
                                                                                                        int minuteHd = Integer.parseInt(minuteStrHd);
                                                                                                        if ((hourHd >= 0) && (hourHd <= 23) && (minuteHd >= 0) && (minuteHd <= 59)) {
                                                                                                            if (fillUi) {
                                                                                                                // Preenche o campo no formulário:
                                                                                                                editDesarme.setText(strHd);
                                                                                                            }

                                                                                                            // Obtém a variável Pd:
                                                                                                            int idxPd = text.indexOf("Pd:");
                                                                                                            if (idxPd != -1) {
                                                                                                                idxPd += 3;
                                                                                                                int idxPdEnd = text.indexOf(" ", idxPd);
                                                                                                                if (idxPdEnd != -1) {
                                                                                                                    strPd = text.substring(idxPd, idxPdEnd);
                                                                                                                    if (strPd.length()==6) {
                                                                                                                        if (fillUi) {
                                                                                                                            // Preenche o campo no formulário:
                                                                                                                            cbDesarme1.setSelected(strPd.charAt(0) != '-');
                                                                                                                            cbDesarme2.setSelected(strPd.charAt(1) != '-');
                                                                                                                            cbDesarme3.setSelected(strPd.charAt(2) != '-');
                                                                                                                            cbDesarme4.setSelected(strPd.charAt(3) != '-');
                                                                                                                            cbDesarme5.setSelected(strPd.charAt(4) != '-');
                                                                                                                            cbDesarme6.setSelected(strPd.charAt(5) != '-');
                                                                                                                        }

                                                                                                                        // Obtém a variável Desc:
                                                                                                                        int idxDesc = text.indexOf("Desc:\""); // O caractere de aspas fica no início e no fim
                                                                                                                        // The description runs from after the opening quote
                                                                                                                        // to the next quote followed by a space; the
                                                                                                                        // appended space provides that space when the
                                                                                                                        // closing quote ends the line.
                                                                                                                        if (idxDesc != -1) {
                                                                                                                            idxDesc += 6;
                                                                                                                            int idxDescEnd = text.indexOf("\" ", idxDesc);
                                                                                                                            if (idxDescEnd != -1) {
                                                                                                                                strDesc = text.substring(idxDesc, idxDescEnd);
                                                                                                                                // Descriptions longer than 40 characters fail the
                                                                                                                                // record, the same limit the form enforces.
                                                                                                                                if (strDesc.length() <= 40) {
                                                                                                                                    if (fillUi) {
                                                                                                                                        editDesc.setText(strDesc);
                                                                                                                                    }
                                                                                                                                    // Detecta o fim correto da string e obtém os dados corretamente:
                                                                                                                                    success = true; // Somente aqui o retorno é true (string obtida corretamente do dispositivo)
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
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // Any parseInt failure, on the record number or on a date or time part, ends
                    // up here; fields parsed so far, and any form fields already filled, are kept.
                    System.out.println("CE - erro na conversao para inteiro");

                }
            }
        }
        // Aqui success == true sempre que os dados obtidos do dispositivo permitirem a validação do registro na UI
        return new CalendarListReg(success, strIdx, strStat, strDate, strHa, strPa, strHd, strPd, deAccent(strDesc), regIdx, stat);
    }

    /**
     * Trata um registro obtido do dispositivo, exibindo-o na interface
     *
     * @param line A linha de registro recebida
     */
    public void handleCeReg(String line) {

        // Extrai os dados do dispositivo, exibe-os na UI e retorna os dados:
        CalendarListReg reg = extractDeviceData(line, true);
        // Lines that fail to parse are neither listed nor followed by a request for the next
        // record; the form, which such a line and the scan before it may have filled, is reloaded
        // from the selected record.
        if (!reg.flagSuccess) {
            listViewClickEvent();
        } else {
            // Salva o registro na lista
            int pos = arrayListCalendar.indexOf(reg.regIdx);
            // A new record number is appended to both the list and the index array, keeping them
            // parallel; a repeated one, such as the reply after a write, replaces the line in
            // place.
            if (pos == -1) {
                // Insere o registro ao final somente se ele não existe
                listViewCalendar.getItems().add(line);
                arrayListCalendar.add(reg.regIdx);
            } else { // Sobrescreve as informações anteriores
                listViewCalendar.getItems().set(pos, line);
            }

            // Garante que o primeiro registro seja selecionado via listViewClickEvent():
            if (listViewCalendar.getSelectionModel().getSelectedIndex() == -1) {
                listViewCalendar.getSelectionModel().select(0);
            }

            // Verifica quantos registros de calendário já foram encontrados
            int count = 0;
            // Only OK records are counted, so free and deleted lines are listed but not counted.
            // Example: replies for 1 OK, 2 OK and 3 LIV give a count of 2.
            for (Integer regIdx : arrayListCalendar) {
                // Record number n is read from list position n-1, which matches while the list
                // holds records 1, 2, 3 and so on in order, as a scan from record 1 adds them;
                // fillUi false leaves the form untouched while counting.
                CalendarListReg listedReg = extractDeviceData(listViewCalendar.getItems().get(regIdx - 1), false); // Esta chamada deve usar fillUi = false
                if (listedReg.flagSuccess) {
                    // Contabiliza somente registros válidos
                    if (listedReg.ceRegStat == CeRegStat.OK) {
                        count++;
                    }
                }
            }
            if (count == 0) {
                lblStatus.setText(bundle.getString("nenhum_registro_cadastrado_no_calendario_de_excecoes"));
            } else {
                lblStatus.setText(MessageFormat.format(bundle.getString("registros_encontrados"), count));
            }

            // Foco permite usar as setas do cursor para navegar entre os registros do Calendário:
            listViewCalendar.requestFocus();

            // Obtém o próximo registro da CE
            if (flagUserAction) { // Subiu com OK uma mudança provocada pelo usuário
                // The flag is consumed by the first successful reply, whatever record it is for.
                flagUserAction = false;
                // Example: records 1 and 2 OK and 3 LIV are listed; writing record 3 returns it as
                // OK, the list size 3 equals 3, and "CE 4" is requested so the slot after it
                // appears.
                if (listViewCalendar.getItems().size() == reg.regIdx) { // este update é do último item que o usuário modificou
                    Comm.cmd(Comm.Action.TX, "CE " + (reg.regIdx + 1), Comm.timeout());
                }
            } else {
                // Varre todos os registros para verificar o que o dispositivo contém de cada um deles - até os registros 50 ou free
                if ((reg.regIdx < 50) && (reg.ceRegStat != CeRegStat.FREE)) {
                    // Deleted slots do not stop the scan; only a free slot or record 50 does, for
                    // example the reply for record 50 ends it.
                    Comm.cmd(Comm.Action.TX, "CE " + (reg.regIdx + 1), Comm.timeout());
                } else {
                    // At the end of a scan the form is reloaded from the current selection,
                    // replacing whatever the last parsed line wrote into the form.
                    listViewClickEvent(); // Força atualização na UI
                }
            }
        }
    }
}
