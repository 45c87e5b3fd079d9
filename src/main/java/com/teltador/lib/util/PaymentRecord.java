/*
 * One row of the __hq_payment_ table: its generated id and its msg blob.
 */
package com.teltador.lib.util;

final class PaymentRecord {
	public int id;
	public byte[] msg;
}
