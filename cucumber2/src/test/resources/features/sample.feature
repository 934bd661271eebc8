@sample
Feature: Sample
  A feature that the reporter runs.

  Background:
    Given the users
      | name  |
      | alice |

  Scenario: passes
    When it passes
    And the users
      | a | b |
    And it counts 3

  @ExpectedFailure
  Scenario: fails
    When it fails

  Scenario: undefined
    When nobody wrote this step

  Scenario Outline: outline
    When it counts <count>

    Examples:
      | count |
      | 1     |
      | 2     |

  Scenario: attaches
    When it attaches a file

  Scenario: reads
    When it reads
      """
      some text
      """

  Scenario: ambiguous
    When it is ambiguous

  @Manual
  Scenario: manual
    When it counts 4
