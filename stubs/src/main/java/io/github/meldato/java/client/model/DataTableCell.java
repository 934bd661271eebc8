package io.github.meldato.java.client.model;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: one cell of a data table row.
 */
@Data
public class DataTableCell {

    private Integer index;
    private String value;

    public DataTableCell index(Integer index) {
        this.index = index;
        return this;
    }

    public DataTableCell value(String value) {
        this.value = value;
        return this;
    }
}
