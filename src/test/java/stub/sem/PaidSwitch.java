// Test code only: the stand-in's payment gateways always answer "unpaid"; a test makes a payment paid here.
package stub.sem;

import stub.sem.Store.Account;
import stub.sem.Store.Fine;
import stub.sem.Store.Operation;
import stub.sem.Store.Provider;

public final class PaidSwitch {

    private PaidSwitch() { }

    /**
     * Records that the payment gateway accepted operation {@code id}. A credit load adds its amount
     * to the balance; a fine payment marks the fine paid.
     */
    public static void markPaid(Store store, long id) {
        synchronized (store) {
            Operation o = store.operation(id);
            if (o == null) throw new IllegalArgumentException("no operation " + id);
            Provider p = Provider.of(o.provider);
            if (o.estado.equals(p.paid)) return;
            o.estado = p.paid;
            Account a = store.accountByNro(o.nroCuenta);
            if (o.kind.equals("credit")) {
                store.changeBalance(a, o.monto, "CARGA", "Carga de crédito " + p.title + " (operación " + o.id + ")");
                store.notify(a, "Se acreditó tu carga de " + store.money(o.monto) + " por " + p.title + ".");
            } else {
                Fine f = store.fine(o.fineId);
                if (f != null) f.pagada = true;
                store.notify(a, "Se registró el pago del acta " + (f == null ? o.fineId : f.tipo + "-" + f.fineCode) + " por " + p.title + ".");
            }
        }
    }
}
