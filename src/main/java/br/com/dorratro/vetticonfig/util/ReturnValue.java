package br.com.dorratro.vetticonfig.util;

/*

Record composto por string de comando + timeout

 */

public record ReturnValue (String strCmd, long timeout)
{
}
