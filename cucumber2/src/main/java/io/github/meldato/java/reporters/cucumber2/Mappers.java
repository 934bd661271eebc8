/*
 * Converts Gherkin steps into Meldato TestStep objects, each with its data-table rows and cells.
 * There are two parallel paths: one for background steps read from the parsed feature (Step,
 * TableRow, TableCell) and one for executed pickle steps (PickleTestStep, PickleRow, PickleCell).
 * Each step's text is its keyword joined directly to its step text. The generic list helpers map,
 * and optionally filter, a list into a new list. The class keeps no state, so its methods can be
 * called in any order.
 */
package io.github.meldato.java.reporters.cucumber2;

import cucumber.runner.PickleTestStep;

import gherkin.ast.DataTable;
import gherkin.ast.Step;
import gherkin.ast.TableCell;
import gherkin.ast.TableRow;
import gherkin.pickles.PickleCell;
import gherkin.pickles.PickleRow;
import gherkin.pickles.PickleTable;

import io.github.meldato.java.client.model.DataTableCell;
import io.github.meldato.java.client.model.DataTableRow;
import io.github.meldato.java.client.model.TestStep;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Static mappers from Gherkin AST nodes and Cucumber pickle steps to Meldato client model objects.
 * Every index they assign starts at 0 and follows list order.
 */
public final class Mappers {
    private Mappers() { }

    /**
     * Builds the step text by plain concatenation with no separator added, so any space between
     * keyword and text must already be in the keyword.
     */
    public static TestStep mapToBackgroundTestStep(Step step, int index) {
        TestStep testStep = new TestStep().index(index).text(step.getKeyword() + step.getText());

        // Only a DataTable argument adds rows; a step with a doc string or no argument gets a
        // TestStep without rows.
        if (step.getArgument() != null && step.getArgument() instanceof DataTable) {
            List<TableRow> tableRows = ((DataTable) step.getArgument()).getRows();
            // Each row's position becomes its index, and rows are added in table order. A
            // three-row table yields rows 0, 1 and 2, and the first row, header or not, is row 0.
            IntStream.range(0, tableRows.size())
                    .mapToObj(i -> mapToDataTableRow(tableRows.get(i), i))
                    .collect(Collectors.toList())
                    .forEach(testStep::addDataTableRowsItem);
        }
        return testStep;
    }

    public static DataTableRow mapToDataTableRow(TableRow tableRow, int index) {
        List<TableCell> tableCells = tableRow.getCells();

        // Cells are indexed by column position, so the third cell of a row gets index 2.
        List<DataTableCell> dataTableCells = IntStream.range(0, tableCells.size())
                .mapToObj(i -> mapToDataTableCell(tableCells.get(i), i))
                .collect(Collectors.toList());

        return new DataTableRow().index(index).cells(dataTableCells);
    }

    public static DataTableCell mapToDataTableCell(TableCell tableCell, int i) {
        return new DataTableCell().index(i).value(tableCell.getValue());
    }



    /**
     * The keyword is supplied by the caller rather than read from the pickle step, and the index
     * is also the caller's, so it is not restricted to this step's position among scenario steps.
     */
    public static TestStep mapToTestStep(PickleTestStep pickleTestStep, String keyword, int index) {
        TestStep testStep = new TestStep().index(index).text(keyword + pickleTestStep.getStepText());

        // Only the first argument is read, and only a PickleTable adds rows, so a step with a doc
        // string is reported without rows.
        if (pickleTestStep.getStepArgument().size() > 0 && pickleTestStep.getStepArgument().get(0) instanceof PickleTable) {
            List<PickleRow> pickleRows = ((PickleTable) pickleTestStep.getStepArgument().get(0)).getRows();
            // Mirrors the background path: row i of the pickle table becomes row i of the step.
            IntStream.range(0, pickleRows.size())
                    .mapToObj(i -> mapToDataTableRow(pickleRows.get(i), i))
                    .collect(Collectors.toList())
                    .forEach(testStep::addDataTableRowsItem);
        }
        return testStep;
    }

    public static DataTableRow mapToDataTableRow(PickleRow pickleRow, int index) {
        List<PickleCell> pickleCells = pickleRow.getCells();

        List<DataTableCell> dataTableCells = IntStream.range(0, pickleCells.size())
                .mapToObj(i -> mapToDataTableCell(pickleCells.get(i), i))
                .collect(Collectors.toList());

        return new DataTableRow().index(index).cells(dataTableCells);
    }

    public static DataTableCell mapToDataTableCell(PickleCell pickleCell, int i) {
        return new DataTableCell().index(i).value(pickleCell.getValue());
    }


    /**
     * Returns a new list with the same size and order as the input, each element passed through
     * the mapper.
     */
    public static <T, R> List<R> mapToObjectList(List<T> list, Function<T, R> mapper) {
        return list.stream()
                .map(mapper)
                .collect(Collectors.toList());
    }

    /**
     * The filter runs before the mapper, so the mapper only sees elements that pass. This allows a
     * cast in the mapper that would fail on filtered-out elements.
     */
    public static <T, R> List<R> mapToObjectList(List<T> list, Predicate<T> filter, Function<T, R> mapper) {
        return list.stream()
                .filter(filter)
                .map(mapper)
                .collect(Collectors.toList());
    }


}
