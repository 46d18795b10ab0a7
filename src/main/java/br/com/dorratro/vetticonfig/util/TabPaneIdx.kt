package br.com.dorratro.vetticonfig.util

/**
 * One constant per tab of the main window, in the tab order of MainScene.fxml.
 * NONE means no tab given: the selected one is used.
 */
enum class TabPaneIdx { STATUS, LOG, NET, USER, AGENDAMENTO, DEV, AUTOM, CID, ALARM, SUPERV, PARTITIONS, ADVANCED, NONE }
