/*
 * Part of the stand-in for the app's web service, which can't be had here (see StandInService).
 * The card charge of ProcessCreditCardAndTransmitReturn goes through this billing service.
 */
package standin;

/**
 * Charges a card. The stand-in's own billing declines every charge ({@link #DECLINE_ALL}); only
 * tests may swap in another one with StandInService.setBilling.
 */
public interface Billing {

    /** Charges amountCents (US cents) for the return rid to the card; true when approved. */
    boolean charge(String rid, String cardNumber, long amountCents);

    /** The default: no charge ever goes through, so the app shows the decline message. */
    Billing DECLINE_ALL = new Billing() {
        @Override
        public boolean charge(String rid, String cardNumber, long amountCents) {
            return false;
        }
    };
}
