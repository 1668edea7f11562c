package net.sf.alredor.common.web.vaadin.component;

import com.vaadin.ui.ComponentContainer;

/**
 * "ITCB page" {@link ComponentContainer}.
 * 
 */
public interface ItcbPage extends ComponentContainer, ItcbComponent {

    /**
     * Designates that the page can fill its fields with their values.
     * 
     */
    static interface FieldsValuePreLoadable {

        /**
         * Pages that implement this can fill their own fields with values; other pages don't
         * declare it.
         */
        public abstract void fillFieldsWithValues();
    }

    /**
     * Designates that the page can be <em>updated</em> without being completely re-initialized.
     * 
     */
    static interface Updatable {

        /**
         * Lets a page refresh its state without running a full init() again.
         */
        public abstract void update();
    }
}
