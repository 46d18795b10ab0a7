/*
 * Drives the running application through its schedule screens and checks the results against the
 * stub device whose command log and answers it reads back. The tests cover recurring jobs, the
 * holiday list, per-day programmed arming and its exception calendar. They click controls through
 * fx or Platform.runLater, then wait with settled until the device is idle and the screen shows
 * the expected line. Other tests call private parsers by reflection, feeding them hand-built
 * device lines to pin which fields are accepted. Main, its controllers and the stub are shared by
 * all tests, so each test selects its own stub arguments first.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.controller.CtrlAgenda.AgendaAcao;
import br.com.dorratro.vetticonfig.controller.CtrlAgenda.AgendaFreq;
import br.com.dorratro.vetticonfig.controller.CtrlAgenda.AgendaReg;
import br.com.dorratro.vetticonfig.controller.CtrlFeriadoList.FeriadoReg;
import br.com.dorratro.vetticonfig.controller.CtrlFeriadoList.FeriadoRegStat;
import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Agenda, holidays, programmed arming (older firmware) and exception calendar against the stand-in.
 * Each test sets the firmware it needs; the name order only keeps the stand-in's restarts few.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SchedulesTest {

    /**
     * Arguments for useStub that make the stub report version 5.10; with them, the schedule tab
     * shows the programmed arming pane instead of the job list (asserted in the programmed arming
     * test).
     */
    private static final String[] OLD_FIRMWARE = {"--version", "5.10"};

    @BeforeAll
    static void start() throws Exception {
        // Started once for the whole class; every test then reuses the same Main stages and
        // controllers.
        TestApp.start();
    }

    @AfterAll
    static void restoreStub() throws Exception {
        // Restarts the stub with no arguments, so later classes do not inherit the version
        // arguments left by the last test here.
        useStub();
    }

    private static void click(ButtonBase button) throws Exception {
        // fx returns a value elsewhere in this class, so it waits for the FX thread; this helper
        // suits only handlers that return without opening a modal window.
        fx(button::fire);
    }

    /** Clicks a button whose handler waits in showAndWait (a dialog or list window). */
    private static void clickLater(ButtonBase button) {
        // With fx the test thread would block until the modal window closed, and nothing could
        // close it; runLater returns at once and leaves the test free to drive the dialog.
        Platform.runLater(button::fire);
    }

    private static void confirm() throws Exception {
        // The dialog opens asynchronously after clickLater, so the OK press must wait until the
        // alert stage is showing.
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
        press(Main.ctrlAlertDialog, "actionBtnOk");
    }

    /** Waits until every command is answered, the answers are handled and the condition holds. */
    private static void settled(BooleanSupplier condition) throws Exception {
        // A single wait could pass in a brief idle gap between one answer and the follow-up
        // command it triggers; the pause and second wait require the state to hold on both sides.
        waitForFx(() -> idle() && condition.getAsBoolean(), 20000);
        Thread.sleep(300);
        waitForFx(() -> idle() && condition.getAsBoolean(), 20000);
    }

    private static String last(ListView<String> list) {
        // An empty list yields "", which contains no status, so a settled wait on it keeps polling
        // instead of failing.
        return list.getItems().isEmpty() ? "" : list.getItems().get(list.getItems().size() - 1);
    }

    /** Comes to the schedule tab from the status tab (which has nothing to write) and presses Read. */
    private static void readScheduleTab() throws Exception {
        // Selecting tab 0 first makes the next select a real change even when the schedule tab was
        // already shown, so its selection handling runs every time.
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(0));
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(Main.ctrlMain.tabAgendamento));
        click(Main.ctrlMain.btnRead);
    }

    /** Main Read on the schedule tab; the list ends at the first free record. */
    private static CtrlAgenda readAgenda() throws Exception {
        CtrlAgenda a = Main.ctrlAgenda;
        readScheduleTab();
        settled(() -> last(a.listViewAgenda).contains("Stat:LIV"));
        return a;
    }

    private static CtrlArmeProg readArmeProg() throws Exception {
        CtrlArmeProg p = Main.ctrlArmeProg;
        readScheduleTab();
        // Settles once the Saturday disarm field has text, taken as the sign that the read reached
        // the end of the week.
        settled(() -> !p.editDesarmeProgSab.getText().isEmpty());
        return p;
    }

    private static void selectLast(ListView<String> list) throws Exception {
        // The last row is the free record, so the form that follows edits a new record rather than
        // overwriting one.
        fx(() -> list.getSelectionModel().select(list.getItems().size() - 1));
    }

    // ------------------------------------------------------------------------------------ jobs

    @Test
    void agendaWritesEveryFrequencyReadsItBackAsWrittenAndDeletes() throws Exception {
        useStub();
        connected();
        CtrlAgenda a = readAgenda();
        // the PGM choices come from the device list, read by the refresh button next to them
        click(a.radioButtonAgendaLigarPgm);
        click(a.buttonAgendaRefreshPgm);
        settled(() -> a.comboBoxAgendaPgm.getItems().stream().anyMatch(s -> s.startsWith("5 ")));

        // Index of the free record; records written in the loop land at first, first + 1, and so
        // on.
        int first = fx(() -> a.listViewAgenda.getItems().size() - 1);
        List<AgendaReg> written = new ArrayList<>();
        for (int f = 0; f < 4; f++) {
            int row = first + f;
            selectLast(a.listViewAgenda);
            // Gives each record its own hour: 07:15, 08:15, 09:15 and 10:15.
            type(a, "textFieldAgendaTime", String.format("%02d:15", 7 + f));
            type(a, "textFieldAgendaDesc", "Agenda teste " + f);
            switch (f) {
                case 0 -> {
                    click(a.radioButtonAgendaAnual);
                    fx(() -> a.comboBoxAgendaAnualMes.getSelectionModel().select(1));
                    fx(() -> a.comboBoxAgendaAnualDia.getSelectionModel().select(27));
                    click(a.radioButtonAgendaLigarPgm);
                    fx(() -> a.comboBoxAgendaPgm.getItems().stream().filter(s -> s.startsWith("5 ")).findFirst()
                            .ifPresent(a.comboBoxAgendaPgm.getSelectionModel()::select));
                }
                case 1 -> {
                    click(a.radioButtonAgendaMensal);
                    fx(() -> a.comboBoxAgendaMensalDia.getSelectionModel().select(30));
                    click(a.radioButtonAgendaMsgTesteCid);
                }
                case 2 -> {
                    click(a.radioButtonAgendaSemanal);
                    click(a.checkBoxAgendaSeg);
                    click(a.checkBoxAgendaSex);
                    click(a.checkBoxAgendaFeriados);
                    click(a.radioButtonAgendaArmarStay);
                    click(a.checkBoxAgendaP2);
                    click(a.checkBoxAgendaP3);
                }
                default -> {
                    click(a.radioButtonAgendaFeriados);
                    click(a.radioButtonAgendaDesarmar);
                    click(a.checkBoxAgendaP1);
                }
            }
            // The form is validated into a record before writing; the record is kept so it can be
            // compared field by field with the same row after a fresh read.
            AgendaReg reg = fx(a::validateAllFields);
            assertTrue(reg.getFlagSuccess(), "frequency " + f);
            written.add(reg);
            click(Main.ctrlMain.btnWrite);
            // A successful write turns the free row into an OK row and appends a new free row. For
            // first = 3 and f = 0, the list grows to 5 items and item 3 starts with "4 Stat:OK
            // Hora:", because displayed numbers are one-based.
            settled(() -> a.listViewAgenda.getItems().size() == row + 2 && last(a.listViewAgenda).contains("Stat:LIV"));
            assertTrue(fx(() -> a.listViewAgenda.getItems().get(row)).startsWith((row + 1) + " Stat:OK Hora:"));
        }

        readAgenda();
        for (int f = 0; f < 4; f++) {
            int row = first + f;
            fx(() -> a.listViewAgenda.getSelectionModel().select(row));
            // Selecting a row fills the form from the read record, so validating it again must
            // give a record equal to the one written.
            assertEquals(written.get(f), fx(a::validateAllFields), "form after a fresh read, frequency " + f);
        }
        fx(() -> a.listViewAgenda.getSelectionModel().select(first + 2));
        assertEquals("Agenda teste 2", fx(() -> a.textFieldAgendaDesc.getText()));
        // Record 2 was the weekly one with Monday and Friday ticked, so Friday must be on and
        // Saturday off.
        assertTrue(fx(() -> a.checkBoxAgendaSex.isSelected() && !a.checkBoxAgendaSab.isSelected()));

        fx(() -> a.listViewAgenda.getSelectionModel().select(first));
        assertFalse(fx(() -> a.buttonAgendaDelete.isDisabled()));
        clickLater(a.buttonAgendaDelete);
        confirm();
        // A deleted record keeps its row and number and only changes status to DEL; the fresh read
        // confirms the device kept it that way.
        settled(() -> a.listViewAgenda.getItems().get(first).equals((first + 1) + " Stat:DEL"));
        readAgenda();
        assertEquals((first + 1) + " Stat:DEL", fx(() -> a.listViewAgenda.getItems().get(first)));
    }

    @Test
    void agendaFormRefusesBadInput() throws Exception {
        useStub();
        connected();
        CtrlAgenda a = readAgenda();
        selectLast(a.listViewAgenda);
        // Baseline that validates: weekly on Monday at 08:00, arming partition 1. Each bad case
        // re-applies it before its single change, so exactly one rule is broken at a time.
        Runnable valid = () -> {
            a.textFieldAgendaDesc.setText("Valido");
            a.textFieldAgendaTime.setText("08:00");
            a.radioButtonAgendaSemanal.setSelected(true);
            a.checkBoxAgendaSeg.setSelected(true);
            a.radioButtonAgendaArmar.setSelected(true);
            a.checkBoxAgendaP1.setSelected(true);
        };
        fx(valid);
        assertTrue(fx(a::validateAllFields).getFlagSuccess());
        assertFalse(fx(() -> Main.ctrlMain.btnWrite.isDisabled()));

        // In order: hour 24, minute 60, one-digit hour, empty description, 41-character
        // description, weekly with no day ticked, annual with no day chosen, arming with no
        // partition, pulse PGM with no PGM chosen.
        List<Runnable> bad = List.of(
                () -> a.textFieldAgendaTime.setText("24:00"),
                () -> a.textFieldAgendaTime.setText("12:60"),
                () -> a.textFieldAgendaTime.setText("7:30"),
                () -> a.textFieldAgendaDesc.setText(""),
                () -> a.textFieldAgendaDesc.setText("x".repeat(41)),
                () -> a.checkBoxAgendaSeg.setSelected(false),
                () -> {
                    // The baseline never touches the annual day or the PGM combo, so these cases
                    // clear them before switching frequency or action.
                    a.comboBoxAgendaAnualDia.getSelectionModel().clearSelection();
                    a.radioButtonAgendaAnual.setSelected(true);
                },
                () -> a.checkBoxAgendaP1.setSelected(false),
                () -> {
                    a.comboBoxAgendaPgm.getSelectionModel().clearSelection();
                    a.radioButtonAgendaPulsarPgm.setSelected(true);
                });
        for (int i = 0; i < bad.size(); i++) {
            Runnable change = bad.get(i);
            fx(() -> {
                valid.run();
                change.run();
            });
            assertFalse(fx(a::validateAllFields).getFlagSuccess(), "case " + i);
            assertTrue(fx(() -> Main.ctrlMain.btnWrite.isDisabled()), "case " + i);
            // Called directly because a disabled button cannot be fired; the write handler must
            // refuse the invalid form on its own.
            fx(() -> Main.ctrlMain.actionBtnWrite()); // the handler itself refuses it too
        }
        settled(() -> true);
        assertTrue(fx(() -> last(a.listViewAgenda)).endsWith("Stat:LIV"), "nothing was written");
    }

    @Test
    void holidayListWritesRefusesImpossibleDatesAndDeletes() throws Exception {
        useStub();
        connected();
        CtrlFeriadoList h = Main.ctrlFeriadoList;
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(Main.ctrlMain.tabAgendamento));
        clickLater(Main.ctrlAgenda.buttonAgendaListaFeriados);
        // The list window reads all holidays when it opens; the wait ends at the free record
        // closing the list.
        settled(() -> Main.stageFeriadoList.isShowing() && last(h.listViewFeriado).contains("Stat:LIV"));
        try {
            int row = fx(() -> h.listViewFeriado.getItems().size() - 1);
            selectLast(h.listViewFeriado);
            type(h, "textFieldDesc", "Dia bissexto");
            // Pairs of {month, day}; each is selected as index value - 1 and must leave Write
            // disabled.
            int[][] impossible = {{2, 30}, {2, 31}, {4, 31}, {11, 31}};
            for (int[] date : impossible) {
                fx(() -> h.comboBoxMonth.getSelectionModel().select(date[0] - 1));
                fx(() -> h.comboBoxDay.getSelectionModel().select(date[1] - 1));
                assertTrue(fx(() -> h.buttonWrite.isDisabled()), date[1] + "/" + date[0]);
            }
            // Day index 28 shows "29", as the later read proves. It is set while the month is
            // still November, then the month moves to index 1, February; the written line Mes:2
            // Dia:29 shows the leap day is accepted.
            fx(() -> h.comboBoxDay.getSelectionModel().select(28));
            fx(() -> h.comboBoxMonth.getSelectionModel().select(1));
            click(h.buttonWrite);
            settled(() -> h.listViewFeriado.getItems().size() == row + 2);
            assertEquals((row + 1) + " Stat:OK Mes:2 Dia:29 Desc:\"Dia bissexto\"", fx(() -> h.listViewFeriado.getItems().get(row)));
            long ok = fx(() -> h.listViewFeriado.getItems().stream().filter(s -> s.contains("Stat:OK")).count());
            ResourceBundle bundle = field(h, "resourceBundle");
            // The status label shows the count of OK rows formatted with the bundle's
            // registros_encontrados text, here read through the private resourceBundle field.
            assertEquals(MessageFormat.format(bundle.getString("registros_encontrados"), ok), fx(() -> h.labelStatus.getText()));

            click(h.buttonReadAll);
            settled(() -> last(h.listViewFeriado).contains("Stat:LIV"));
            fx(() -> h.listViewFeriado.getSelectionModel().select(row));
            assertEquals(1, fx(() -> h.comboBoxMonth.getSelectionModel().getSelectedIndex()));
            assertEquals("29", fx(() -> h.comboBoxDay.getValue()));
            assertEquals("Dia bissexto", fx(() -> h.textFieldDesc.getText()));

            clickLater(h.buttonDelete);
            confirm();
            settled(() -> h.listViewFeriado.getItems().get(row).equals((row + 1) + " Stat:DEL"));
        } finally {
            // The window is closed even after a failure so the next test does not find it still
            // showing.
            fx(() -> Main.stageFeriadoList.close());
        }
    }

    @Test
    void programmedArmingReadsCopiesAPasteOntoAnotherDayAndWrites() throws Exception {
        useStub(OLD_FIRMWARE);
        connected();
        assertEquals(Main.ctrlMain.parentArmeProg, fx(() -> Main.ctrlMain.tabAgendamento.getContent()));
        CtrlArmeProg p = readArmeProg();
        // Monday's row in the stub's data differs from Sunday's, so a successful paste onto Sunday
        // is observable.
        String[] monday = fx(() -> dayShown(p, 1));
        assertNotEquals(String.join(" ", monday), String.join(" ", fx(() -> dayShown(p, 0))));

        // Copy on Monday enables paste on the other days; pasting makes Sunday's text and boxes
        // equal to Monday's.
        click(p.btnArmeProgCopiarSeg);
        assertFalse(fx(() -> p.btnArmeProgColarDom.isDisabled()));
        click(p.btnArmeProgColarDom);
        assertArrayEquals(monday, fx(() -> dayShown(p, 0)));
        assertFalse(fx(() -> Main.ctrlMain.btnWrite.isDisabled()), "Write on the programmed arming tab");
        click(Main.ctrlMain.btnWrite);
        // settled(() -> true) only waits for the device to go idle, so the following read sees the
        // written values.
        settled(() -> true);

        readArmeProg();
        assertArrayEquals(monday, fx(() -> dayShown(p, 0)), "Sunday as the central keeps it");
    }

    /** Arm text, arm boxes, disarm text, disarm boxes of one day (0 = Sunday). */
    private static String[] dayShown(CtrlArmeProg p, int day) {
        // Each box string has six characters, one per partition, 'x' for ticked and '-' for clear.
        StringBuilder arm = new StringBuilder(), disarm = new StringBuilder();
        for (int j = 0; j < 6; j++) {
            arm.append(p.cbArmeProg[day][j].isSelected() ? 'x' : '-');
            disarm.append(p.cbDesarmeProg[day][j].isSelected() ? 'x' : '-');
        }
        return new String[]{p.editArmeProg[day].getText(), arm.toString(), p.editDesarmeProg[day].getText(), disarm.toString()};
    }

    @Test
    void programmedArmingExceptionCalendarListsWritesAndDeletes() throws Exception {
        useStub(OLD_FIRMWARE);
        connected();
        CtrlCalendarList c = Main.ctrlCalendarList;
        // The calendar controller's widgets are private, so field reads them by name.
        ListView<String> list = field(c, "listViewCalendar");
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(Main.ctrlMain.tabAgendamento));
        // Waits for any read triggered by the tab switch before opening the exception list.
        settled(() -> true);
        clickLater(Main.ctrlArmeProg.btnArmeProgExceptionList);
        settled(() -> Main.stageCalendarList.isShowing() && last(list).contains("Stat:LIV"));
        try {
            int row = fx(() -> list.getItems().size() - 1);
            selectLast(list);
            ComboBox<String> month = field(c, "comboBoxMonth"), day = field(c, "comboBoxDay");
            fx(() -> month.getSelectionModel().select(1));
            // Month index 1 and day index 4 produce Data:05/02 in the written line: day first,
            // then month.
            fx(() -> day.getSelectionModel().select(4));
            type(c, "editArme", "18:30");
            // cbArme2 alone gives Pa:-2----; cbDesarme1 plus cbDesarme3 give Pd:1-3---; each
            // position shows its partition number when ticked.
            click(field(c, "cbArme2"));
            type(c, "editDesarme", "08:15");
            click(field(c, "cbDesarme1"));
            click(field(c, "cbDesarme3"));
            type(c, "editDesc", "Carnaval");
            click(field(c, "btnWrite"));
            settled(() -> list.getItems().size() == row + 2);
            assertEquals((row + 1) + " Stat:OK Data:05/02 Ha:18:30 Pa:-2---- Hd:08:15 Pd:1-3--- Desc:\"Carnaval\"",
                    fx(() -> list.getItems().get(row)));
            long ok = fx(() -> list.getItems().stream().filter(s -> s.contains("Stat:OK")).count());
            ResourceBundle bundle = field(c, "bundle");
            Label status = field(c, "lblStatus");
            assertEquals(MessageFormat.format(bundle.getString("registros_encontrados"), ok), fx(status::getText));

            click(field(c, "btnReadAll"));
            settled(() -> last(list).contains("Stat:LIV"));
            fx(() -> list.getSelectionModel().select(row));
            TextField arme = field(c, "editArme"), desarme = field(c, "editDesarme");
            CheckBox arme2 = field(c, "cbArme2"), arme1 = field(c, "cbArme1"), desarme3 = field(c, "cbDesarme3");
            // The day combo holds "5" and the month combo's selected index is 1, matching the
            // Data:05/02 written above.
            assertEquals("5/1 18:30 08:15 Carnaval", fx(() -> day.getValue() + "/" + month.getSelectionModel().getSelectedIndex()
                    + " " + arme.getText() + " " + desarme.getText() + " " + c.editDesc.getText()));
            assertTrue(fx(() -> arme2.isSelected() && !arme1.isSelected() && desarme3.isSelected()));

            clickLater(field(c, "btnDelete"));
            confirm();
            settled(() -> list.getItems().get(row).equals((row + 1) + " Stat:DEL"));

            // A record without its description does not parse: the scan stops there and the form
            // shows the selected record again, not what that record filled in.
            fx(() -> Comm.cmd(Comm.Action.TX, "CE " + (row + 2) + " Stat:OK Data:06/03 Ha:05:45 Pa:1----- Hd:07:00 Pd:1-----", Comm.timeout()));
            click(field(c, "btnReadAll"));
            settled(() -> list.getItems().size() == row + 1);
            // After the interrupted scan the selection falls back to the first row, and the arm
            // time field shows that row's Ha value, taken out of the list line by the regex.
            assertEquals(0, fx(() -> list.getSelectionModel().getSelectedIndex()));
            assertEquals(fx(() -> list.getItems().get(0)).replaceAll(".* Ha:(\\S+) .*", "$1"), fx(() -> arme.getText()));
        } finally {
            fx(() -> Main.stageCalendarList.close());
        }
    }

    // ------------------------------------------------------------------------------------ record rules

    private static AgendaReg agenda(String line) throws Exception {
        // extractAgendaData is private, so it is called by reflection on the FX thread with the
        // line already split by Comm.splitMsgParameters.
        Method m = CtrlAgenda.class.getDeclaredMethod("extractAgendaData", ArrayList.class);
        m.setAccessible(true);
        return fx(() -> (AgendaReg) m.invoke(Main.ctrlAgenda, Comm.splitMsgParameters(line)));
    }

    @Test
    void agendaRecordIsReadForEachFrequencyAndInvalidOnesAreRefused() throws Exception {
        // Freq 1 to 4 map to annual, monthly, weekly and holidays. Acao 3, 7 and 6 map to the
        // turn-on-PGM, test-message and arm-stay actions asserted below.
        AgendaReg annual = agenda("3 Stat:OK Hora:19:00 Freq:1 Feriado:0 Mes:12 dia:24 DDS:------- Acao:3 Part:------ PGM:5 Desc:\"Luz de natal\"");
        assertTrue(annual.getFlagSuccess());
        assertEquals(List.of(AgendaFreq.AGENDA_FREQ_ANUAL, 12, 24, AgendaAcao.AGENDA_ACAO_LIGAR_PGM, 5, "Luz de natal", "19:00"),
                List.of(annual.getFreq(), annual.getMonth(), annual.getDay(), annual.getAcao(), annual.getPgmIdx(), annual.getDesc(), annual.getTime()));
        AgendaReg monthly = agenda("4 Stat:OK Hora:18:00 Freq:2 Feriado:0 Mes:1 dia:31 DDS:------- Acao:7 Part:------ PGM:1 Desc:\"Teste\"");
        assertTrue(monthly.getFlagSuccess());
        assertEquals(List.of(AgendaFreq.AGENDA_FREQ_MENSAL, 31, AgendaAcao.AGENDA_ACAO_MSG_TESTE_CID),
                List.of(monthly.getFreq(), monthly.getDay(), monthly.getAcao()));
        // DDS and Part use one character per position, '-' for off: "-S---S-" sets the second and
        // sixth days, "-2-4--" sets partitions 2 and 4.
        AgendaReg weekly = agenda("1 Stat:OK Hora:22:00 Freq:3 Feriado:1 Mes:1 dia:1 DDS:-S---S- Acao:6 Part:-2-4-- PGM:1 Desc:\"Noite\"");
        assertTrue(weekly.getFlagSuccess());
        assertEquals(AgendaFreq.AGENDA_FREQ_SEMANAL, weekly.getFreq());
        assertEquals(new CtrlAgenda.AgendaDow(false, true, false, false, false, true, false), weekly.getDow());
        assertEquals(new br.com.dorratro.vetticonfig.util.DevPart(false, true, false, true, false, false), weekly.getPart());
        assertTrue(weekly.getFeriado());
        assertEquals(AgendaAcao.AGENDA_ACAO_ARMAR_STAY, weekly.getAcao());
        AgendaReg holidays = agenda("2 Stat:OK Hora:06:30 Freq:4 Feriado:0 Mes:1 dia:1 DDS:------- Acao:2 Part:1----- PGM:1 Desc:\"Manha\"");
        assertTrue(holidays.getFlagSuccess());
        assertEquals(AgendaFreq.AGENDA_FREQ_FERIADOS, holidays.getFreq());
        // Free and deleted records carry only number and status, yet still parse successfully.
        assertTrue(agenda("5 Stat:LIV").getFlagSuccess());
        assertTrue(agenda("6 Stat:DEL").getFlagSuccess());

        String tail = " DDS:------- Acao:1 Part:1----- PGM:1 Desc:\"x\"";
        // Each line breaks one rule: hour 24, one-digit hour, Freq 5, month 13, day 0, Acao 0,
        // Acao 4 with no partition and PGM 0, 41-character description, non-numeric Freq, status
        // INV, and no Stat field.
        String[] invalid = {
                "7 Stat:OK Hora:24:00 Freq:3 Feriado:0 Mes:1 dia:1" + tail,
                "7 Stat:OK Hora:7:30 Freq:3 Feriado:0 Mes:1 dia:1" + tail,
                "7 Stat:OK Hora:07:30 Freq:5 Feriado:0 Mes:1 dia:1" + tail,
                "7 Stat:OK Hora:07:30 Freq:1 Feriado:0 Mes:13 dia:1" + tail,
                "7 Stat:OK Hora:07:30 Freq:2 Feriado:0 Mes:1 dia:0" + tail,
                "7 Stat:OK Hora:07:30 Freq:3 Feriado:0 Mes:1 dia:1 DDS:------- Acao:0 Part:1----- PGM:1 Desc:\"x\"",
                "7 Stat:OK Hora:07:30 Freq:3 Feriado:0 Mes:1 dia:1 DDS:------- Acao:4 Part:------ PGM:0 Desc:\"x\"",
                "7 Stat:OK Hora:07:30 Freq:3 Feriado:0 Mes:1 dia:1 DDS:------- Acao:1 Part:1----- PGM:1 Desc:\"" + "x".repeat(41) + "\"",
                "7 Stat:OK Hora:07:30 Freq:x Feriado:0 Mes:1 dia:1" + tail,
                "7 Stat:INV",
                "7 Hora:07:30 Freq:3 Feriado:0 Mes:1 dia:1" + tail,
        };
        for (String line : invalid) assertFalse(agenda(line).getFlagSuccess(), line);
    }

    private static FeriadoReg holiday(String line) throws Exception {
        Method m = CtrlFeriadoList.class.getDeclaredMethod("extractFeriadoData", ArrayList.class);
        m.setAccessible(true);
        // Same reflective call as agenda, aimed at the holiday parser.
        return fx(() -> (FeriadoReg) m.invoke(Main.ctrlFeriadoList, Comm.splitMsgParameters(line)));
    }

    @Test
    void holidayAndExceptionCalendarLinesAreParsedAndBadOnesRefused() throws Exception {
        FeriadoReg natal = holiday("4 Stat:OK Mes:12 dia:25 Desc:\"Natal de todos\"");
        assertTrue(natal.getFlagSuccess());
        assertEquals(List.of(4, FeriadoRegStat.OK, 12, 25, "Natal de todos"),
                List.of(natal.getIdx(), natal.getStat(), natal.getMonth(), natal.getDay(), natal.getDesc()));
        assertEquals(FeriadoRegStat.FREE, holiday("5 Stat:LIV").getStat());
        assertTrue(holiday("6 Stat:DEL").getFlagSuccess());
        // Refused: month 13, day 32, day 0, 41-character description, non-numeric month, status
        // INV, and no Stat field.
        for (String line : new String[]{"7 Stat:OK Mes:13 dia:1 Desc:\"x\"", "7 Stat:OK Mes:1 dia:32 Desc:\"x\"",
                "7 Stat:OK Mes:1 dia:0 Desc:\"x\"", "7 Stat:OK Mes:1 dia:1 Desc:\"" + "x".repeat(41) + "\"",
                "7 Stat:OK Mes:jan dia:1 Desc:\"x\"", "7 Stat:INV", "7 Mes:1 dia:1 Desc:\"x\""})
            assertFalse(holiday(line).getFlagSuccess(), line);

        CtrlCalendarList c = Main.ctrlCalendarList;
        // Unlike the other parsers, extractDeviceData takes the raw line plus a flag and is
        // accessible without reflection.
        CtrlCalendarList.CalendarListReg eve = fx(() -> c.extractDeviceData(
                "1 Stat:OK Data:24/12 Ha:23:30 Pa:1----- Hd:10:00 Pd:12---- Desc:\"Vespera de natal\"", false));
        assertTrue(eve.flagSuccess);
        assertEquals(List.of(1, CtrlCalendarList.CeRegStat.OK, "24/12", "23:30", "1-----", "10:00", "12----", "Vespera de natal"),
                List.of(eve.regIdx, eve.ceRegStat, eve.strDate, eve.strHa, eve.strPa, eve.strHd, eve.strPd, eve.strDesc));
        assertEquals(CtrlCalendarList.CeRegStat.FREE, fx(() -> c.extractDeviceData("3 Stat:LIV", false)).ceRegStat);
        assertTrue(fx(() -> c.extractDeviceData("3 Stat:DEL", false)).flagSuccess);
        String ok = "Stat:OK Data:24/12 Ha:23:30 Pa:1----- Hd:10:00 Pd:1----- Desc:\"x\"";
        // Index 1 parses but 0 and 51 are refused. The rest break one field each: day 32, month
        // 13, arm hour 24, disarm minute 60, a five-character partition string, a 41-character
        // description, an unclosed quote, status INV and a missing Stat.
        for (String line : new String[]{"51 " + ok, "0 " + ok, "1 " + ok.replace("24/12", "32/12"),
                "1 " + ok.replace("24/12", "24/13"), "1 " + ok.replace("23:30", "24:00"), "1 " + ok.replace("10:00", "10:60"),
                "1 " + ok.replace("Pa:1-----", "Pa:1----"), "1 " + ok.replace("\"x\"", "\"" + "x".repeat(41) + "\""),
                "1 " + ok.replace("\"x\"", "\"x"), "1 Stat:INV", "1 " + ok.replace("Stat:OK ", "")})
            assertFalse(fx(() -> c.extractDeviceData(line, false)).flagSuccess, line);
    }

    @Test
    void programmedArmingSlotHoldsMinutesAndOneBitPerPartition() throws Exception {
        useStub(OLD_FIRMWARE);
        connected();
        CtrlArmeProg p = readArmeProg();
        fx(() -> {
            for (int d = 0; d < 7; d++) {
                // Day d gets arm time d + 1 hours and 5 * d minutes, disarm time 12 + d hours and
                // 30 minutes, arm box d only and every disarm box except d. Day 6 has no arm box,
                // since only six exist.
                p.editArmeProg[d].setText(String.format("%02d:%02d", d + 1, 5 * d));
                p.editDesarmeProg[d].setText(String.format("%02d:30", 12 + d));
                for (int j = 0; j < 6; j++) {
                    p.cbArmeProg[d][j].setSelected(j == d);
                    p.cbDesarmeProg[d][j].setSelected(j != d);
                }
            }
        });
        // Log size before the write; only entries logged after it are searched.
        int from = stubLog().size();
        click(Main.ctrlMain.btnWrite);
        settled(() -> true);
        String sent = String.join("\n", stubLog().subList(from, stubLog().size()));
        for (int d = 0; d < 7; d++) {
            // Each slot is hours * 60 + minutes plus one bit per partition, starting at bit 16.
            // Day 1: arm 02:05 with box 1 gives 125 + (1 << 17) = 131197, sent under key C1020000.
            // Disarm 13:30 with boxes 0 and 2 to 5 gives 810 + (0x3D << 16) = 3998506, under
            // C1090000.
            int arm = (d + 1) * 60 + 5 * d + (d < 6 ? 1 << (16 + d) : 0);
            // Day 6 has no clear box, so the mask stays 0x3F: 1110 + (63 << 16) = 4129878, sent
            // under key C10E0000, since d + 8 = 14 prints as 0E.
            int disarm = (12 + d) * 60 + 30 + ((0x3F & ~(1 << d)) << 16);
            assertTrue(sent.contains(String.format("PAR C1%02X0000 %d]", d + 1, arm)), "arm " + d);
            assertTrue(sent.contains(String.format("PAR C1%02X0000 %d]", d + 8, disarm)), "disarm " + d);
        }

        readArmeProg();
        for (int d = 0; d < 7; d++) {
            int day = d;
            // Expected arm boxes: 'x' at position d for days 0 to 5, all '-' for day 6. The disarm
            // string swaps 'x' and '-' through a temporary '.', so day 6 expects "xxxxxx".
            String box = "------".substring(0, Math.min(d, 6)) + (d < 6 ? "x" : "") + "------".substring(Math.min(d + 1, 6));
            String other = box.replace('x', '.').replace('-', 'x').replace('.', '-');
            assertArrayEquals(new String[]{String.format("%02d:%02d", d + 1, 5 * d), box, String.format("%02d:30", 12 + d), other},
                    fx(() -> dayShown(p, day)), "day " + d);
        }
    }
}
